package melnevex.libv3.ui.item;

/**
 * What a message or notification row shows: a picture, a title, and a subtitle or detail line.
 */
public interface ItemData {

    String getImageUrl();

    String getTitle();

    String getSubtitle();

    String getDetail();
}
