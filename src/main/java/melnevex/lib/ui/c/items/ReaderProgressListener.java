/*
 * Callback that receives double-valued progress for content, cover and scrolling, page selections
 * with an int, and completion.
 */
package melnevex.lib.ui.c.items;

import melnevex.lib.data.PageInfo;

public interface ReaderProgressListener {
    void onContentProgress(double d);

    void onCoverProgress(double d);

    void onFinished();

    void onPageSelected(PageInfo pageInfo, int i);

    void onScrollProgress(double d);
}
