/*
 * A request callback that also receives item updates, view size and zoom.
 */
package melnevex.lib.request;

public interface ItemUpdater<E> extends RequestCallback<E>{
	void update(E value, ItemList.Action action);
	void setViewSize(int width, int height);
	void setZoom(double zoom);
}
