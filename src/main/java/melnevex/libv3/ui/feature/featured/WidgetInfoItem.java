package melnevex.libv3.ui.feature.featured;

import android.text.TextUtils;

import com.appconfig.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.ContentItem;

/**
 * ContentItem backed by a WidgetInfo, passing most fields straight through.
 */
public class WidgetInfoItem implements ContentItem {
    private double rate;

    private final WidgetInfo widgetInfo;

    public WidgetInfoItem(WidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
        this.rate = widgetInfo.getRate();
    }

    @Override
    public String getLinkUrl() {
        return widgetInfo.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return widgetInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return widgetInfo.getTitle();
    }

    @Override
    public String getDescription() {
        return widgetInfo.getDescription();
    }

    @Override
    public String getPrice() {
        return widgetInfo.getPrice();
    }

    @Override
    public String getSave() {
        return widgetInfo.getSave();
    }

    @Override
    public double getRate() {
        return widgetInfo.getRate();
    }

    @Override
    public String getHighlightText() {
        return widgetInfo.getHightLightText();
    }

    @Override
    public String getHighlightColor() {
        return widgetInfo.getHighLightColor();
    }

    @Override
    public String getItemCode() {
        return widgetInfo.getItemCode();
    }

    /**
     * Product code and item code are the same value here.
     */
    @Override
    public String getProductCode() {
        return widgetInfo.getItemCode();
    }

    @Override
    public boolean isGetSample() {
        return widgetInfo.getIsGetSample();
    }

    @Override
    public boolean isMatureContent() {
        return widgetInfo.isMatureContent();
    }

    /**
     * Cuts the price to two decimals and appends the separator plus the saving, if any; "FREE" in
     * any case comes back unchanged. Example: "99.999" with save "10%" gives "99.99" + separator +
     * "10%". A null price throws.
     */
    @Override
    public String getDisplayPrice() {
        String priceLabel = this.getPrice();
        if (!priceLabel.equalsIgnoreCase("FREE")) {
            int positionDecimalPoint = priceLabel.indexOf(".");
            if (positionDecimalPoint != -1) {
                String after = getPrice().substring(positionDecimalPoint, getPrice().length());
                // after includes the dot, so a length over 2 means at least two decimals; "5.5" is
                // kept as it is.
                if (after.length() > 2) {
                    priceLabel = priceLabel.substring(0, positionDecimalPoint + 3);
                }
            }

            priceLabel += TextUtils.isEmpty(getSave()) ? AppConfig.getSpaceSeparator() : AppConfig.getSpaceSeparator() + getSave();
        }
        return priceLabel;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.parseType(widgetInfo.getItemType());
    }

    @Override
    public Object getRawInfo() {
        return widgetInfo;
    }
}
