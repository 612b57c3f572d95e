/*
 * Strategy that returns the preferred of two items; ItemSorter sorts lists by it.
 */
package melnevex.lib.ui.list;

public interface ItemChooser<T> {

    public T pick(T item1, T item2);
    public String getName();
    public int getWeight();
}
