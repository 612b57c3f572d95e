/*
 * Wraps a top-chart widget entry as a shop item. applyInfo works out the content type, product id,
 * magazine code and localized navigation title once, during construction. Unlike the search item,
 * the target URL is taken verbatim from the widget's link, and the rating is read from the widget.
 * A second constructor lets the caller override the derived content type. Price, price label and
 * tag stay mutable for callers to fill in later.
 */
package melnevex.libv3.ui.shopitem;

import android.content.res.Resources;
import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetJson;

public class TopchartItem implements ShopItem {
    private float price = -404.0f;
    private String magazineCode;
    private String priceLabel = "";
    private String tag;
    private final TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo topchartInfo;
    private String productId = "";
    private ContentType contentType = ContentType.BOOK;
    /**
     * Overwritten by applyInfo during construction, so this initial value is never seen by
     * callers.
     */
    private String navigationTitle = "book";

    public TopchartItem(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo topchartInfo) {
        this.topchartInfo = topchartInfo;
        applyInfo(topchartInfo);
    }

    /**
     * The assignment comes after applyInfo on purpose: done first, applyInfo would overwrite the
     * caller's type. The navigation title is still derived from the widget, not from this type.
     */
    public TopchartItem(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo topchartInfo,ContentType contentType) {
        this.topchartInfo = topchartInfo;
        applyInfo(topchartInfo);
        this.contentType = contentType;
    }

    /**
     * A missing product is treated as a skilllane entry with an empty id and magazine code. The
     * kinds book, disney, skilllane and audio map to their own types, while magazine and any
     * unmatched kind become MAGAZINE.
     */
    private void applyInfo(TopchartWidgetJson.TopchartWidgetListInfo.TopchartWidgetInfo topchartInfo) {
        String navigationHint = null;
        if(topchartInfo.getProduct() == null) {
            productId = "";
            magazineCode = "";
            navigationHint = "skilllane";
        } else {
            navigationHint = topchartInfo.getProduct().getKind();
            productId = topchartInfo.getProduct().getId();
            magazineCode = topchartInfo.getProduct().getMagazineCode();
        }
        if(TextUtils.equals(navigationHint, "book")) {
            contentType = ContentType.BOOK;
        } else if(TextUtils.equals(navigationHint, "magazine")
                || TextUtils.equals(navigationHint, "magazine")) {
            contentType = ContentType.MAGAZINE;
        } else if(TextUtils.equals(navigationHint,"disney")){
            contentType = ContentType.DISNEYBOOK;
        } else if(TextUtils.equals(navigationHint,"skilllane")) {
            contentType = ContentType.SKILLLANE;
        } else if(TextUtils.equals(navigationHint,"audio")) {
            contentType = ContentType.AUDIO;
        } else {
            contentType = ContentType.MAGAZINE;
        }
        // The title comes from the widget's navigation hint, which is read separately from the
        // product kind used above.
        navigationTitle = resolveNavigationTitle();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getOtherPaymentProductId() {
        // Only the first alternative payment method is consulted. A null or empty list returns "".
        if(org.springframework.util.CollectionUtils.isEmpty(topchartInfo.getOtherPaymentMethods())||topchartInfo.getOtherPaymentMethods() == null||topchartInfo.getOtherPaymentMethods().size() == 0) {
            return "";
        }
        return topchartInfo.getOtherPaymentMethods().get(0).getProductId();
    }

    @Override
    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    @Override
    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public String getOtherPaymentMethodCode() {
        // Same first-entry rule as the product id, checked without the org.springframework.util.CollectionUtils call.
        if(topchartInfo != null && topchartInfo.getOtherPaymentMethods()!= null && topchartInfo.getOtherPaymentMethods().size()!=0) {
            return topchartInfo.getOtherPaymentMethods().get(0).getMethodCode();
        }
        return "";
    }

    @Override
    public String getTargetUrl() {
        // The widget link is returned unchanged. No fallback URL is built from the product id, so
        // an empty link stays empty.
        return topchartInfo.getLinkUrl();
    }

    private String resolveNavigationTitle() {
        String navigationHint = topchartInfo.getNavigationHint();
        // Without a context there are no resources to read, so the raw hint becomes the title, for
        // example "book" instead of the localized label.
        if(MelnevexConfig.getInstance().getContext() == null) return  navigationHint;
        Resources res =  MelnevexConfig.getInstance().getContext().getResources();
        // With a context, the hints book, magazine, disney, audio and skilllane map to their
        // localized labels. Any other hint is returned as it is.
        if(TextUtils.equals(navigationHint, "book")) {
            return res.getString(R.string.book);
        } else if(TextUtils.equals(navigationHint, "magazine")
                || TextUtils.equals(navigationHint, "magazine")) {
            return res.getString(R.string.magazine);
        } else if(TextUtils.equals(navigationHint,"disney")) {
            return res.getString(R.string.disney);
        } else if(TextUtils.equals(navigationHint,"audio")) {
            return res.getString(R.string.audio);
        } else if(TextUtils.equals(navigationHint,"skilllane")) {
            return res.getString(R.string.skilllane);
        } else {
            return navigationHint;
        }
    }

    @Override
    public String getCoverUrl() {
        return topchartInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return topchartInfo.getTitle();
    }

    @Override
    public String getDescription() {
        return topchartInfo.getDescription();
    }

    @Override
    public String getPrice() {
        // An item whose price was never set reads as "N/A". A set price, such as 4.5f, reads as
        // "4.5".
        if(price == -404.0f) {
            return "N/A";
        } else {
            return String.valueOf(price);
        }
    }

    @Override
    public String getAuthor() {
        return "";
    }

    /**
     * This is the only item type shown here that reports the widget's rating; the others return 0.
     */
    @Override
    public double getRating() {
        return topchartInfo.getRating();
    }

    @Override
    public String getHighlightedText() {
        return topchartInfo.getHighlightedText();
    }

    @Override
    public String getHighlightedColor() {
        return topchartInfo.getHighlightedColor();
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getMagazineCode() {
        return magazineCode;
    }


    @Override
    public boolean isSample() {
        return topchartInfo.isGetSample();
    }

    @Override
    public boolean isMature() {
        return topchartInfo.isMatureContent();
    }

    @Override
    public String getPriceLabel() {
        // A free entry always shows "Free", whatever label was set. Otherwise, a null or empty
        // label becomes "".
        if(topchartInfo.isFree()) {
            return "Free";
        } else {
            if(TextUtils.isEmpty(priceLabel)) {
                return "";
            } else {
                return priceLabel;
            }
        }
    }

    @Override
    public ContentType getContentType() {
        // Either derived by applyInfo or replaced by the type passed to the two-argument
        // constructor.
        return contentType;
    }

    @Override
    public Object getSource() {
        return topchartInfo;
    }

}
