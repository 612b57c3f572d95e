package melnevex.libv3.ui.base;

/**
 * One row of the side drawer: the id that selects its action, its icon and title, and whether the
 * row carries a count badge (the notifications row does).
 */
public class MenuItem2 {

    private final int id;
    private final int iconResId;
    private final String title;
    private final boolean hasBadge;

    public MenuItem2(int id, int iconResId, String title, boolean hasBadge) {
        this.id = id;
        this.iconResId = iconResId;
        this.title = title;
        this.hasBadge = hasBadge;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
}
