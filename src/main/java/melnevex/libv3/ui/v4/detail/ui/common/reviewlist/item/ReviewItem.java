/*
 * The three text values a review row shows: sender, message and date.
 */
package melnevex.libv3.ui.v4.detail.ui.common.reviewlist.item;

public interface ReviewItem {

    String getSenderName();

    String getMessage();

    String getDate();
}
