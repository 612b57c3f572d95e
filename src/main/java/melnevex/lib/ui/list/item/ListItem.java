/*
 * Wraps a list value with the display and selection state the list keeps for it: scale, rank,
 * order, a selection flag, a selected index and a pinned flag, each settable on its own.
 */
package melnevex.lib.ui.list.item;

public class ListItem<T> {
    private T item;
    /**
     * Defaults: scale 100, rank and order 0, neither selected nor pinned.
     */
    private int scale = 100;
    private int rank = 0;
    private int order = 0;
    private boolean selected = false;
    /**
     * Stays -1 until setSelectedIndex is called; setSelected doesn't change it.
     */
    private int selectedIndex = -1;
    private boolean pinned = false;

    public ListItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }
}
