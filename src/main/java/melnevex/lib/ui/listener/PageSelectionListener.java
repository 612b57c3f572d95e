/*
 * Callback that receives a selected page index through onPageSelected.
 */
package melnevex.lib.ui.listener;

public interface PageSelectionListener {

    void onPageSelected(int pageIndex);
}
