/*
 * Wraps a search-result widget as a shop item for books, magazines, newspapers, Disney titles and
 * SKILLLANE courses. The constructor runs applyInfo once, which copies the product id and magazine
 * code, derives the content type from the product's kind, and caches a localized navigation title
 * taken from the widget's navigation hint. getTargetUrl and the id getters then use these cached
 * values, while display fields are read live from the widget. Price, price label and tag stay
 * mutable for callers to set later. The static titleOnly factory returns a stand-alone ShopItem
 * that carries nothing but a title.
 */
package melnevex.libv3.ui.shopitem;

import android.content.res.Resources;
import android.text.TextUtils;

import java.io.Serializable;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;

public class SearchShopItem implements Serializable, ShopItem {
    /**
     * getPrice checks for this starting value, so an item whose price was never set reads as
     * "N/A".
     */
    private float price = -404.0f;
    private String priceLabel = "";
    private final SearchShopWidgetInfo searchInfo;
    private String productId = "";
    private String magazineCode = "";
    private ContentType contentType = ContentType.BOOK;
    private String navigationTitle = "book";
    private String tag;


    public SearchShopItem(SearchShopWidgetInfo searchInfo) {
        this.searchInfo = searchInfo;
        applyInfo(searchInfo);
    }

    /**
     * Must run from the constructor before any getter, because getTargetUrl, getProductId,
     * getMagazineCode and getContentType all read the fields it fills.
     */
    private void applyInfo(SearchShopWidgetInfo searchInfo) {
        // A widget without a product is treated as a SKILLLANE course, with an empty product id
        // and magazine code.
        String navigationHint = null;
        if(searchInfo.getProduct() == null) {
            productId = "";
            magazineCode = "";
            navigationHint = SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE;
        } else {
            navigationHint = searchInfo.getProduct().getKind();
            productId = searchInfo.getProduct().getId();
            magazineCode = searchInfo.getProduct().getMagazineCode();
        }
        // The product kind selects the content type. Newspaper collapses into MAGAZINE, and any
        // kind not listed here also falls back to MAGAZINE.
        if(TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_BOOK)) {
            contentType = ContentType.BOOK;
        } else if(TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_MAGAZINE)
                || TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_NEWSPAPER)) {
            contentType = ContentType.MAGAZINE;
        } else if(TextUtils.equals(navigationHint,SearchShopWidgetInfo.TYPE_NAVIGATION_DISNEY)){
            contentType = ContentType.DISNEYBOOK;
        } else if(TextUtils.equals(navigationHint,SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)) {
            contentType = ContentType.SKILLLANE;
        } else {
            contentType = ContentType.MAGAZINE;
        }
        // Runs only after the fields above are set. It reads the widget's navigation hint, not the
        // product kind used for the content type.
        navigationTitle = resolveNavigationTitle();
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Only the first alternative payment method is used. A null or empty list returns "" rather
     * than null.
     */
    @Override
    public String getOtherPaymentProductId() {
        if(org.springframework.util.CollectionUtils.isEmpty(searchInfo.getOtherPaymentMethods())||searchInfo.getOtherPaymentMethods() == null||searchInfo.getOtherPaymentMethods().size() == 0) {
            return "";
        }
        return searchInfo.getOtherPaymentMethods().get(0).getProductId();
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
        if(searchInfo != null && searchInfo.getOtherPaymentMethods()!= null && searchInfo.getOtherPaymentMethods().size()!=0) {
            return searchInfo.getOtherPaymentMethods().get(0).getMethodCode();
        }
        return "";
    }

    @Override
    public String getTargetUrl() {
        //Skill Lane Redirection
        if(!TextUtils.isEmpty(searchInfo.getLinkUrl()) && TextUtils.equals(searchInfo.getNavigationHint(),SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)) {
            return searchInfo.getLinkUrl();
        }
        // Skill Lane without a link builds a shop URL from the stored product id, which is empty
        // when the product is null.
        if(TextUtils.equals(searchInfo.getNavigationHint(),SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)) {
            return ServiceUrls.getShopV4Url() + "app/"
                    + StorageManager.folderName + "/skilllane/course/" + productId;
        }
        return StorageManager.appTag.concat("://shop/").concat(navigationTitle).concat("/issue?id=").concat(getProductId());
    }

    /**
     * Maps the navigation hint to a localized label, with newspaper sharing the magazine label. A
     * hint that matches none of the constants is returned unchanged, so it appears raw in the shop
     * URL.
     */
    private String resolveNavigationTitle() {
        String navigationHint = searchInfo.getNavigationHint();
        // Needs a context from MelnevexConfig; unlike TopchartItem there is no null check, so it
        // throws before the config has one.
        Resources res =  MelnevexConfig.getInstance().getContext().getResources();
        if(TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_BOOK)) {
            return res.getString(R.string.book);
        } else if(TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_MAGAZINE)
                || TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_NEWSPAPER)) {
            return res.getString(R.string.magazine);
        } else if(TextUtils.equals(navigationHint,SearchShopWidgetInfo.TYPE_NAVIGATION_DISNEY)) {
            return res.getString(R.string.disney);
        } else if(TextUtils.equals(navigationHint,SearchShopWidgetInfo.TYPE_NAVIGATION_AUDIO)) {
            return res.getString(R.string.audio);
        } else if(TextUtils.equals(navigationHint,SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)) {
            return res.getString(R.string.skilllane);
        } else {
            return navigationHint;
        }
    }

    @Override
    public String getCoverUrl() {
        return searchInfo.getImageUrl();
    }

    @Override
    public String getTitle() {
        return searchInfo.getTitle();
    }

    @Override
    public String getDescription() {
        return searchInfo.getDescription();
    }

    /**
     * Unlike the audio items, which report "0", an unset price reads as "N/A" here.
     */
    @Override
    public String getPrice() {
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

    @Override
    public double getRating() {
        return 0;
    }

    @Override
    public String getHighlightedText() {
        return searchInfo.getHighlightedText();
    }

    @Override
    public String getHighlightedColor() {
        return searchInfo.getHighlightedColor();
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
        return searchInfo.isGetSample();
    }

    @Override
    public boolean isMature() {
        return searchInfo.isMatureContent();
    }

    @Override
    public String getPriceLabel() {
        // A free widget always shows "Free", regardless of the label set through setPriceLabel.
        // Otherwise, a null or empty label becomes "".
        if(searchInfo.isFree()) {
            return "Free";
        } else {
            if(TextUtils.isEmpty(priceLabel)) {
                return "";
            } else {
                return priceLabel;
            }
        }
    }

    /**
     * Fixed by applyInfo at construction; no method changes it afterwards.
     */
    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public Object getSource() {
        return searchInfo;
    }

    /**
     * Builds an anonymous ShopItem that holds only the given title. Every other getter returns
     * null, false, 0 or ContentType.NONE, and the setters discard their input, so callers get no
     * URL, id or price from it.
     */
    public static ShopItem  titleOnly(final String title) {
        return new ShopItem() {

            @Override
            public String getTag() {
                return null;
            }

            @Override
            public String getOtherPaymentProductId() {
                return null;
            }

            @Override
            public String getOtherPaymentMethodCode() {
                return null;
            }

            @Override
            public String getTargetUrl() {
                return null;
            }

            @Override
            public void setPrice(float price) {

            }

            @Override
            public void setTag(String tag) {

            }

            @Override
            public String getCoverUrl() {
                return null;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void setPriceLabel(String priceLabel) {

            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public String getPrice() {
                return null;
            }

            @Override
            public String getAuthor() {
                return null;
            }

            @Override
            public double getRating() {
                return 0;
            }

            @Override
            public String getHighlightedText() {
                return null;
            }

            @Override
            public String getHighlightedColor() {
                return null;
            }

            @Override
            public String getProductId() {
                return null;
            }

            @Override
            public String getMagazineCode() {
                return null;
            }

            @Override
            public boolean isSample() {
                return false;
            }

            @Override
            public boolean isMature() {
                return false;
            }

            @Override
            public String getPriceLabel() {
                return null;
            }

            @Override
            public ContentType getContentType() {
                return ContentType.NONE;
            }

            @Override
            public Object getSource() {
                return null;
            }
        };
    }

}
