/*
 * Magazine record deserialized by Jackson. It holds identity and locale strings, a cover URL, hash
 * values, a price with its currency, revision and issue counts, the latest issue as a nested
 * BookInfo, and two AutoSubscriptionsInfo lists. Getters expose the fields read-only, and
 * parseToOlderMagazineInfo copies the code and name into the melnevex.lib.data MagazineInfo type.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MagazineInfo implements Serializable {
    private static final long serialVersionUID = 409568768814198963L;
    /**
     * Both "AutoSubscriptions" and "Subscriptions" hold AutoSubscriptionsInfo and start empty, so
     * their getters return an empty list, not null, when a key is missing.
     */
    @JsonProperty("AutoSubscriptions")
    private List<AutoSubscriptionsInfo> _sublistAutoSubscriptionsinfo = new ArrayList<>();

    @JsonProperty("Code")
    private String _code;


    @JsonProperty("Country")
    private String _country;


    @JsonProperty("CoverUrl")
    private String _coverurl;


    @JsonProperty("Description")
    private String _description;

    /**
     * Hash and HashExpire are kept as raw strings, and this class does no parsing or expiry check
     * on them.
     */
    @JsonProperty("Hash")
    private String _hash;


    @JsonProperty("HashExpire")
    private String _hashexpire;


    @JsonProperty("ISBN")
    private String _isbn;

    @JsonProperty("IsFetchedFromCache")
    private boolean _isfetchedfromcache;


    @JsonProperty("Language")
    private String _language;


    /**
     * LatestIssue has no default, so getLatestIssueInfo returns null when the key is absent.
     */
    @JsonProperty("LatestIssue")
    private BookInfo _latestissueinfo;


    @JsonProperty("MagazineIssueCount")
    private int _magazineissuecount;


    @JsonProperty("Name")
    private String _name;


    /**
     * RealPrice is an int that defaults to 0 when missing, and its currency is held separately in
     * RealPriceCurrency.
     */
    @JsonProperty("RealPrice")
    private int _realprice;


    @JsonProperty("RealPriceCurrency")
    private String _realpricecurrency;


    @JsonProperty("Revision")
    private int _revision;


    @JsonProperty("Summary")
    private String _summary;


    @JsonProperty("Subscriptions")
    private List<AutoSubscriptionsInfo> _sublistsubscriptions = new ArrayList<>();

    public boolean getIsFetchedFromCache() {
        return _isfetchedfromcache;
    }


    public String getCode() {
        return _code;
    }


    public String getCountry() {
        return _country;
    }

    public String getCoverUrl() {
        return _coverurl;
    }

    public String getDescription() {
        return _description;
    }

    public String getHash() {
        return _hash;
    }

    public String getHashExpire() {
        return _hashexpire;
    }

    public String getISBN() {
        return _isbn;
    }

    public String getLanguage() {
        return _language;
    }

    public int getMagazineIssueCount() {
        return _magazineissuecount;
    }

    public String getName() {
        return _name;
    }

    public int getRealPrice() {
        return _realprice;
    }

    public String getRealPriceCurrency() {
        return _realpricecurrency;
    }

    public int getRevision() {
        return _revision;
    }

    public String getSummary() {
        return _summary;
    }

    public List<AutoSubscriptionsInfo> getSubListAutoSubscriptionsInfo() {
        return _sublistAutoSubscriptionsinfo;
    }

    public BookInfo getLatestIssueInfo() {
        return _latestissueinfo;
    }

    public List<AutoSubscriptionsInfo> getSubListSubscriptions() {
        return _sublistsubscriptions;
    }

    /**
     * Builds a new melnevex.lib.data.MagazineInfo that holds only the code and the name. Prices,
     * lists, the latest issue and all other fields are left at that class's own defaults.
     */
    public melnevex.lib.data.MagazineInfo parseToOlderMagazineInfo() {
        melnevex.lib.data.MagazineInfo minfo = new melnevex.lib.data.MagazineInfo();
        minfo.setMagazineCode(_code);
        minfo.setMagazineName(_name);
        return minfo;
    }
}
