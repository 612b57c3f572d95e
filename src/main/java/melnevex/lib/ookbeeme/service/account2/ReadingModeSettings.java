/*
 * Maps a JSON object of reading modes onto one PurchaseVisibility field per key. Hyphenated keys
 * need @JsonProperty because they are not valid Java names. getByKey offers the same lookup by the
 * JSON key string, so a mode can be chosen at run time.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReadingModeSettings {

    @JsonProperty("back")
    private PurchaseVisibility back;

    @JsonProperty("full")
    private PurchaseVisibility full;

    @JsonProperty("prem")
    private PurchaseVisibility prem;

    @JsonProperty("dsny-full")
    private PurchaseVisibility dsnyFull;

    @JsonProperty("dsny-prem")
    private PurchaseVisibility dsnyPrem;

    @JsonProperty("dsny")
    private PurchaseVisibility dsny;

    @JsonProperty("dsny-topf")
    private PurchaseVisibility dsnyTopf;

    @JsonProperty("dsny-topp")
    private PurchaseVisibility dsnyTopp;

    public ReadingModeSettings() {
    }


    public PurchaseVisibility getBack() {
        return back;
    }

    public PurchaseVisibility getFull() {
        return full;
    }

    public PurchaseVisibility getPrem() {
        return prem;
    }

    public PurchaseVisibility getDsnyFull() {
        return dsnyFull;
    }

    public PurchaseVisibility getDsnyPrem() {
        return dsnyPrem;
    }

    public PurchaseVisibility getDsny() {
        return dsny;
    }

    public PurchaseVisibility getDsnyTopf() {
        return dsnyTopf;
    }

    public PurchaseVisibility getDsnyTopp() {
        return dsnyTopp;
    }

    /**
     * Matches the exact, case-sensitive JSON key; for example, getByKey("dsny-full") returns the
     * same object as getDsnyFull(). An unknown key returns null, as does a known key that was
     * missing from the JSON. A null key throws NullPointerException.
     */
    public PurchaseVisibility getByKey(String key) {
        if (key.equals("back"))
            return back;
        if (key.equals("full"))
            return full;
        if (key.equals("prem"))
            return prem;
        if (key.equals("dsny"))
            return dsny;
        if (key.equals("dsny-full"))
            return dsnyFull;
        if (key.equals("dsny-prem"))
            return dsnyPrem;
        if (key.equals("dsny-topf"))
            return dsnyTopf;
        if (key.equals("dsny-topp"))
            return dsnyTopp;
        return null;
    }


}
