/*
 * Adds a mutable selection flag on top of the ShopItem contract.
 */
package melnevex.libv3.ui.shopitem;

public interface SelectableItem extends ShopItem{
    void setSelected(boolean selected);
    boolean isSelected();
}
