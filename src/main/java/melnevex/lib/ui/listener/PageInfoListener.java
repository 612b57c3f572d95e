/*
 * Callback that receives a PageInfo through onPageChanged.
 */
package melnevex.lib.ui.listener;

import melnevex.lib.data.PageInfo;

public interface PageInfoListener {

    void onPageChanged(PageInfo pageInfo);
}
