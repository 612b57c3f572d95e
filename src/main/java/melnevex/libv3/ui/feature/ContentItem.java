package melnevex.libv3.ui.feature;

import melnevex.lib.data.type.ContentType;

/**
 * An item that a shop card, banner or list row shows. The shop's item adapters each describe an
 * item with their own set of these getters; a getter that an adapter does not provide gives null,
 * false or 0.
 */
public interface ContentItem {

    default ContentType getContentType() {
        return null;
    }

    default Object getRawInfo() {
        return null;
    }

    /** The shop's list items hold their link as the target URL. */
    default String getLinkUrl() {
        return getTargetUrl();
    }

    default String getImageUrl() {
        return null;
    }

    default String getTitle() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default String getPrice() {
        return null;
    }

    default String getSave() {
        return null;
    }

    default double getRate() {
        return 0;
    }

    default String getHighlightText() {
        return null;
    }

    default String getHighlightColor() {
        return null;
    }

    default String getItemCode() {
        return null;
    }

    default String getProductCode() {
        return null;
    }

    default boolean isGetSample() {
        return false;
    }

    default boolean isMatureContent() {
        return isMature();
    }

    default String getDisplayPrice() {
        return null;
    }

    default String getTargetUrl() {
        return null;
    }

    default String getCoverUrl() {
        return null;
    }

    default String getAuthor() {
        return null;
    }

    default double getRating() {
        return 0;
    }

    default String getHighlightedText() {
        return null;
    }

    default String getHighlightedColor() {
        return null;
    }

    default String getProductId() {
        return null;
    }

    default String getMagazineCode() {
        return null;
    }

    default boolean isSample() {
        return false;
    }

    default boolean isMature() {
        return false;
    }

    default String getPriceLabel() {
        return null;
    }

    default Object getSource() {
        return null;
    }

    default Object getPayload() {
        return null;
    }

    default String getCode() {
        return null;
    }

    default String getHeadCode() {
        return null;
    }

    default String getSubtitle() {
        return null;
    }

    default String getPriceText() {
        return null;
    }

    default String getCurrency() {
        return null;
    }

    default double getPriceValue() {
        return 0;
    }

    default boolean isPurchasable() {
        return false;
    }

    default String getOtherPaymentName() {
        return null;
    }

    default Object getData() {
        return null;
    }

    default String getIdentifier() {
        return null;
    }

    default String getIssueName() {
        return null;
    }

    default boolean isSampleAvailable() {
        return false;
    }

    /** The shop's widget items give their price text as the display price. */
    default String getPriceDisplay() {
        return getDisplayPrice();
    }

    default String getBadgeText() {
        return null;
    }

    /** The shop's list items hold their item code as the product id. */
    default String getContentId() {
        return getProductId();
    }

    default String getMagazineId() {
        return null;
    }

    default String getAuthorName() {
        return null;
    }

    default String getPublisherName() {
        return null;
    }

    default String getBadgeColor() {
        return null;
    }

    default String getIssueCode() {
        return null;
    }

    default String getDetailText() {
        return null;
    }

    default boolean getPriceInfo() {
        return false;
    }

    default boolean getMenuType() {
        return false;
    }

    default boolean getRouteData() {
        return false;
    }
}
