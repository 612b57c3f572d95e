/*
 * Adapts a shop BookInfo to the ContentItem interface used by the feature views. Most getters pass
 * values straight through. The title depends on the content type. The price label takes the first
 * price listed for StorageManager.rootName and adds a savings percentage, and the price display
 * trims decimals and appends a separator. Rating, badge text and highlight colour are fixed
 * values.
 */
package melnevex.libv3.ui.feature.featured;

import android.text.TextUtils;

import java.util.List;

import com.appconfig.AppConfig;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.feature.ContentItem;

public class FeatureBookInfoAdapter implements ContentItem {


    private BookInfo bookInfo;

    public FeatureBookInfoAdapter(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public String getCode() {
        return bookInfo.getCode();
    }

    @Override
    public String toString() {
        return "FeatureBookInfoAdapter{" +
                "data=" + bookInfo +
                '}';
    }

    @Override
    public String getCoverUrl() {
        return bookInfo.getCoverUrl();
    }

    @Override
    public String getTitle() {
        // Books and any other type keep the magazine name; newspapers and magazines use the issue
        // name.
        String title = bookInfo.getMagazineName();
        if (bookInfo.getContentType() == ContentType.BOOK) {
            title = bookInfo.getMagazineName();
        } else if (bookInfo.getContentType() == ContentType.NEWSPAPER
                || bookInfo.getContentType() == ContentType.MAGAZINE) {
            title = bookInfo.getIssueName();
        }

        return title;
    }

    @Override
    public String getIssueName() {
        return bookInfo.getIssueName();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getPriceLabel() {
        bookInfo.getPrintListPrice();
        // Only the first price in this list, which is fetched by StorageManager.rootName, is
        // shown.
        List<PriceInfo> subListPricesForNonUsertestByMethod = bookInfo.getSubListPricesForNonUsertestByMethod(StorageManager.rootName);
        String price;
        if (subListPricesForNonUsertestByMethod.size() != 0) {
            int listPrice = (int) bookInfo.getPrintListPrice();
            // Both prices are cast to int before comparing, so fractions are dropped. The suffix
            // appears only when the price is below the print list price. For example, list 300 and
            // price 200 give " (Saved 33%)".
            String saved = (int) subListPricesForNonUsertestByMethod.get(0).getPrice() < listPrice
                    ? " (Saved " + String.valueOf(calculateDiscount((int) bookInfo.getPrintListPrice(), (int) subListPricesForNonUsertestByMethod.get(0).getPrice()) + "%)") : "";
            price = subListPricesForNonUsertestByMethod.get(0).getPriceText() + saved;
        } else {
            price = "Price is not available";
        }
        return price;
    }

    /**
     * Integer division happens before Math.round, so the percentage is truncated; 300 and 200 give
     * 33.
     */
    protected int calculateDiscount(int listPrice, int freeItemListPrice) {
        return Math.round(((listPrice - freeItemListPrice) * 100) / listPrice);
    }

    @Override
    public String getIdentifier() {
        return bookInfo.getCode();
    }

    @Override
    public String getHeadCode() {
        return bookInfo.getHeadCode();
    }

    @Override
    public boolean isSampleAvailable() {
        return bookInfo.getIsGetSample();
    }

    @Override
    public boolean isMatureContent() {
        return bookInfo.isMatureContent();
    }

    /**
     * A label equal to "FREE" in any case is returned unchanged. Otherwise the text is cut to two
     * digits after the first dot: "120.000" has its dot at index 3, the tail ".000" is longer than
     * 2, so it becomes "120.00". Then the separator is appended, followed by the subtitle when one
     * exists, which getSubtitle here never supplies.
     */
    @Override
    public String getPriceDisplay() {
        String priceText = getPriceLabel();
        if (!priceText.equalsIgnoreCase("FREE")) {
            int priceDot = priceText.indexOf(".");
            // keep at most two digits after the decimal point
            if (priceDot != -1) {
                String symbol = getPriceLabel().substring(priceDot, getPriceLabel().length());
                if (symbol.length() > 2) {
                    priceText = priceText.substring(0, priceDot + 3);
                }
            }

            if (TextUtils.isEmpty(getSubtitle())) {
                priceText += AppConfig.getSpaceSeparator();
            } else {
                priceText += (AppConfig.getSpaceSeparator() + getSubtitle());
            }
        }
        return priceText;
    }

    @Override
    public ContentType getContentType() {
        return bookInfo.getContentType();
    }

    @Override
    public Object getData() {
        return bookInfo;
    }

    @Override
    public double getRating() {
        return 0;
    }

    @Override
    public String getBadgeText() {
        return "";
    }

    @Override
    public String getHighlightColor() {
        // This value matches none of BookFeatureView's colours, so it falls to badge style 0.
        return "no highlightColor";
    }

}
