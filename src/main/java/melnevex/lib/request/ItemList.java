/*
 * Carries a list together with an Action tag for the receiver; the list reference is stored as
 * given, not copied.
 */
package melnevex.lib.request;

import java.util.List;

public class ItemList<E> {
	
	public enum Action { Add, Update, Delete, UpDateResult }

	private List<E> items;
	private Action action;
	
	public Action getAction() {
		return action;
	}
	
	public List<E> getItems() {
		return items;
	}
	
	public ItemList(List<E> datas, Action action) {
		this.items = datas;
		this.action = action;
	}

}
