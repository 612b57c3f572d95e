/*
 * Callbacks for a list refresh and for selecting or removing an item by index.
 */
package melnevex.lib.m.listener;

public interface ItemListener {

  void onRefresh();

  void onItemSelected(int index);

  void onItemRemoved(int index);
}
