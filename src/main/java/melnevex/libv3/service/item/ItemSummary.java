/*
 * Common view of a listed item: a title and an image URL to display.
 */
package melnevex.libv3.service.item;

public interface ItemSummary {
    public String getTitle();
    public String getImageUrl();
}
