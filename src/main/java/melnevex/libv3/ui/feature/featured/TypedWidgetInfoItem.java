/*
 * Adapts a WidgetInfo to the ContentItem interface, passing most getters straight through. The
 * title is chosen by a content type given at construction, and getDisplayPrice builds a price
 * string. The rate is copied once in the constructor, so later changes on the WidgetInfo do not
 * show through getRate. Every other value is read from the WidgetInfo on each call.
 */
package melnevex.libv3.ui.feature.featured;

import android.text.TextUtils;

import com.appconfig.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.ContentItem;

public class TypedWidgetInfoItem implements ContentItem {
    private double rate;

    private final WidgetInfo widgetInfo;
    private int contentType;

    public TypedWidgetInfoItem(WidgetInfo widgetInfo, int contentType) {
        this.widgetInfo = widgetInfo;
        this.rate = widgetInfo.getRate();
        this.contentType = contentType;
    }

    @Override
    public String getLinkUrl() {
        return widgetInfo.getLinkUrl();
    }

    @Override
    public String getImageUrl() {
        return widgetInfo.getImageUrl();
    }

    /**
     * Magazines and newspapers show the WidgetInfo description as their title; books and every
     * other type show the WidgetInfo title.
     */
    @Override
    public String getTitle() {
        String title = widgetInfo.getTitle();
        if (contentType == ContentType.BOOK.getIntValue()) {
            title = widgetInfo.getTitle();
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            title = widgetInfo.getDescription();
        }
        return title;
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
        return rate;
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
     * Returns the item code, the same value as getItemCode.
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
     * A price of FREE in any letter case is returned unchanged, with no savings text. Otherwise
     * the checked tail includes the decimal point, so a price with more than one digit after the
     * point is cut to two digits: 12.3456 becomes 12.34, and 12.5 and 12.50 are kept. The
     * separator is then appended, followed by getSave() when that is not empty.
     */
    @Override
    public String getDisplayPrice() {
        String priceLabel = this.getPrice();
        if (!priceLabel.equalsIgnoreCase("FREE")) {
            int positionDecimalPoint = priceLabel.indexOf(".");
            if (positionDecimalPoint != -1) {
                String after = getPrice().substring(positionDecimalPoint, getPrice().length());
                if (after.length() > 2) {
                    priceLabel = priceLabel.substring(0, positionDecimalPoint + 3);
                }
            }

            priceLabel += TextUtils.isEmpty(getSave()) ? AppConfig.getSpaceSeparator() : AppConfig.getSpaceSeparator() + getSave();
        }
        return priceLabel;
    }

    /**
     * The type is parsed from the WidgetInfo item type, not from the contentType passed to the
     * constructor.
     */
    @Override
    public ContentType getContentType() {
        return ContentType.parseType(widgetInfo.getItemType());
    }

    @Override
    public Object getRawInfo() {
        return widgetInfo;
    }
}
