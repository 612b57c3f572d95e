/*
 * Describes an item's state as a label, an availability flag and a link URL.
 */
package melnevex.libv3.service.item;

public interface ItemState {
    public String  getLabel();
    public boolean isAvailable();
    public String  getLinkUrl();
}
