package melnevex.lib.dialog.model;

/**
 * One row of the item list dialog: title, subtitle, footer, poster image and the row type
 * (which of the row's image or buttons it shows).
 */
public class ListItem {
    private final String title;
    private final String subtitle;
    private final String footer;
    private final String imageUrl;
    private final int type;

    public ListItem(String title, String subtitle, String footer, String imageUrl, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }
}
