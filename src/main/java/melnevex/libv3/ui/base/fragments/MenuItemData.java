package melnevex.libv3.ui.base.fragments;

/**
 * One row of the author menu: the id that selects its action, its title, a description line (empty
 * for none), a value shown at the side, and whether the row shows its icon.
 */
public class MenuItemData {

    private final int id;
    private final String title;
    private final String description;
    private final String value;
    private final boolean iconVisible;

    public MenuItemData(int id, String title, String description, String value, boolean iconVisible) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.value = value;
        this.iconVisible = iconVisible;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }
}
