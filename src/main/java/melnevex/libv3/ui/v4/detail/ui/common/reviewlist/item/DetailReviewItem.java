/*
 * Adapts a DetailReviewInfo to ReviewItem by forwarding each getter to the matching field of the
 * wrapped info, so the info must be non-null when a getter runs.
 */
package melnevex.libv3.ui.v4.detail.ui.common.reviewlist.item;

import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewInfo;

public class DetailReviewItem implements ReviewItem {

    private DetailReviewInfo info;

    public DetailReviewItem(DetailReviewInfo info) {
        this.info = info;
    }

    public String getSenderName() {
        return info.getMessager();
    }

    public String getMessage() {
        return info.getMessageText();
    }

    public String getDate() {
        return info.getCreatDate();
    }
}
