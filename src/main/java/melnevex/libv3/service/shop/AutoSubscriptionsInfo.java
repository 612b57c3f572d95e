/*
 * Holds one auto-renewing subscription read by Jackson from JSON properties such as Code,
 * IssueAmount and Prices, and picks entries out of its price list by payment method. The lookups
 * keep their results on the object: the WEB_TH getters store the last match in fields, and the
 * list getters refill lists that they also return. parseToOlderSubscription copies the basic
 * fields into a SubscriptionInfo.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.SubscriptionInfo;

public class AutoSubscriptionsInfo implements Serializable {
    private static final String VIEWPRICE_WEBTH = "WEB_TH";
    private static final long serialVersionUID = 210627168692294002L;
    @JsonProperty("AutoRenewalPeriod")
    private int _autorenewalperiod;
    @JsonProperty("Code")
    private String _code;
    @JsonProperty("Description")
    private String _description;
    @JsonProperty("IssueAmount")
    private int _issueamount;
    @JsonProperty("PromoIssueAmount")
    private int _promoissueamount;
    @JsonProperty("PromotionString")
    private String _promotionstring;
    @JsonProperty("Prices")
    private List<PriceInfo> _prices = new ArrayList();
    /**
     * Written by the WEB_TH getters and returned by them, starting at 0.0 and null.
     */
    private double _viewprice;
    private String _viewpricetxt;
    /**
     * Each list is handed to callers and cleared on the next call of its getter, so a caller that
     * keeps one sees its contents change.
     */
    private List<PriceInfo> usertestpricelist = new ArrayList();
    private List<PriceInfo> viewpricetxtlist = new ArrayList();

    public int getAutoRenewalPeriod() {
        return this._autorenewalperiod;
    }

    public String getCode() {
        return this._code;
    }

    public String getDescription() {
        return this._description;
    }

    public int getIssueAmount() {
        return this._issueamount;
    }

    public int getPromoIssueAmount() {
        return this._promoissueamount;
    }

    public String getPromotionString() {
        return this._promotionstring;
    }

    public List<PriceInfo> getSubListPriceInfo() {
        return this._prices;
    }

    /**
     * Takes the text of the first WEB_TH entry; with no match, or when an exception ends the scan,
     * the text from an earlier call comes back, null if none.
     */
    public String getViewPriceText_WEB_TH() {
        try {
            for (PriceInfo priceInfo : this._prices) {
                if (priceInfo.getMethod().equals(VIEWPRICE_WEBTH)) {
                    this._viewpricetxt = priceInfo.getPriceText();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        return this._viewpricetxt;
    }

    public double getViewPrice_WEB_TH() {
        try {
            for (PriceInfo priceInfo : this._prices) {
                if (priceInfo.getMethod().equals(VIEWPRICE_WEBTH)) {
                    this._viewprice = priceInfo.getPrice();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        return this._viewprice;
    }

    /**
     * Collects entries whose method equals the argument, in list order; prices [AIS, WEB_TH, AIS]
     * with AIS give the first and third, and an exception keeps what was added so far.
     */
    public List<PriceInfo> getSubListPricesByMethod(String str) {
        if (this.viewpricetxtlist.size() != 0) {
            this.viewpricetxtlist.clear();
        }
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                if (((PriceInfo) this._prices.get(i)).getMethod().equals(str)) {
                    this.viewpricetxtlist.add(this._prices.get(i));
                }
            }
        } catch (Exception unused) {
        }
        return this.viewpricetxtlist;
    }

    /**
     * Keeps entries not marked as test whose method is AIS or WEB_TH.
     */
    public List<PriceInfo> getSubListPricesForNonUsertest() {
        List list = this.usertestpricelist;
        if (list != null) {
            list.clear();
        }
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                if (!this._prices.get(i).getIsTest() && (this._prices.get(i).getMethod().equals("AIS") || ((PriceInfo) this._prices.get(i)).getMethod().equals(VIEWPRICE_WEBTH))) {
                    this.usertestpricelist.add(this._prices.get(i));
                }
            }
        } catch (Exception unused) {
        }
        return this.usertestpricelist;
    }

    /**
     * Carries code, promo amount, description, issue amount and promotion text; renewal period and
     * prices are left out.
     */
    public SubscriptionInfo parseToOlderSubscription() {
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        subscriptionInfo.setCode(this._code);
        subscriptionInfo.setDealAmount(this._promoissueamount);
        subscriptionInfo.setDescription(this._description);
        subscriptionInfo.setIssueAmout(this._issueamount);
        subscriptionInfo.setPromotionName(this._promotionstring);
        return subscriptionInfo;
    }
}
