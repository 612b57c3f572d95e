/*
 * Holds one menu entry's display data and state, plus its child entries, so items can form a tree
 * with a depth level, list position and sort order. Every constructor delegates to the
 * three-argument one, which sets defaults and then applies the given id, title and icon. The
 * accessors read and write the fields directly, with no checks.
 */
package melnevex.lib.ui.custom.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class MenuItem2 {
    /**
     * Marks an item with no id; the constructors that take no id use this value.
     */
    public static final int NO_ID = -1;
    private boolean expanded;
    /**
     * Starts false, so new items are disabled until setEnabled(true) is called.
     */
    private boolean enabled;
    private String title;
    private String subtitle;
    private Bitmap bitmap;
    private Drawable icon;
    private int itemId;
    private List<MenuItem2> children;
    private int level;
    private boolean selected;
    private int position;
    private boolean checked;
    private int sortOrder;

    public MenuItem2(final int itemId) {
        this(itemId, (String) null, (Drawable) null);
    }

    public MenuItem2() {
        this(-1, (String) null, (Drawable) null);
    }

    public MenuItem2(final int itemId, final String s) {
        this(itemId, s, (Drawable) null);
    }

    public MenuItem2(final Drawable drawable) {
        this(-1, (String) null, drawable);
    }

    public MenuItem2(final int itemId, final Drawable drawable) {
        this(itemId, (String) null, drawable);
    }

    public MenuItem2(final int itemId, final String title, final Drawable icon) {
        // The empty-string title default is overwritten just below, so constructors that pass no
        // title leave it null, while subtitle keeps its empty default. Example: new MenuItem2(5)
        // gives id 5, a null title, subtitle "", level 0, and position and sort order -1.
        this.title = "";
        this.itemId = -1;
        this.subtitle = "";
        this.children = new ArrayList<MenuItem2>();
        this.sortOrder = -1;
        this.level = 0;
        this.position = -1;
        this.title = title;
        this.icon = icon;
        this.itemId = itemId;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setIcon(final Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setItemId(final int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return this.itemId;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Keeps the given list itself, so later addChildren calls write into the caller's list; after
     * a null list, addChildren throws NullPointerException.
     */
    public void setChildren(final List<MenuItem2> children) {
        this.children = children;
    }

    /**
     * Appends in list order after any existing children, duplicates included.
     */
    public void addChildren(final List<MenuItem2> list) {
        this.children.addAll(list);
    }

    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the live list, so changes the caller makes change this item's children.
     */
    public List<MenuItem2> getChildren() {
        return this.children;
    }
}
