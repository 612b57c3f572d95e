/*
 * Callback that receives a query string through onSearch.
 */
package melnevex.lib.ui.listener;

public interface SearchListener {

    void onSearch(String query);
}
