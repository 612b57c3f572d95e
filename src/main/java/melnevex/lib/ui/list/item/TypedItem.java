/*
 * Pairs a value with an ItemType tag such as BOOK, HEADER or NONE; both can be replaced after
 * construction.
 */
package melnevex.lib.ui.list.item;

public class TypedItem<T> {

    public enum ItemType {
        BOOK,
        MAGAZINE,
        NEWSPAPER,
        AUDIO,
        DISNEY,
        WRITER,
        SKILLLANE,
        HEADER,
        NONE
    }

    private T item;
    private ItemType type = ItemType.NONE;

    public TypedItem(T item, ItemType type) {
        // The constructor always assigns type, so the NONE initializer is replaced by whatever is
        // passed, null included.
        this.type = type;
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public ItemType getType() {
        return this.type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
