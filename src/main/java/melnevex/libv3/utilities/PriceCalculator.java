/*
 * Sums cart item prices and either adds tax taken from the first item and rounds to two decimals,
 * or returns a given percentage of the sum.
 */
package melnevex.libv3.utilities;

import java.util.List;
import java.util.Locale;

import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;

public class PriceCalculator {
    private static PriceCalculator instance;

    public static PriceCalculator getInstance() {
        if (instance == null) {
            instance = new PriceCalculator();
        }
        return instance;
    }

    public float getTotalWithTax(List<PurchaseCartFragment.CartItem> list) {
        float total = 0;
        for (PurchaseCartFragment.CartItem item : list) {
            total += item.getPrice();
        }

        // extra tax
        taxIncludeInfo taxIncludeInfo = list.get(0).getTaxInfo();
        // Tax comes from the first item only but applies to the whole sum, and get(0) above throws
        // on an empty list. For example, items of 100 and 50 at 7% give 150 × 107 / 100 = 160.5.
        if (taxIncludeInfo != null) {
            float taxPercent = taxIncludeInfo.gettaxPercent();
            if (taxPercent != 0) {
                total = (total * (100 + taxPercent)) / 100f;
            }
        }

        // Rounds by formatting to two decimals in the US locale, so the separator is a dot that
        // parseFloat accepts, then parsing back; for example 160.499 becomes "160.50" and then
        // 160.5.
        return Float.parseFloat(String.format(Locale.US, "%.02f",total));
    }

    public float getPercentOfTotal(float percent , List<PurchaseCartFragment.CartItem> list) {
        float total = 0;
        for (PurchaseCartFragment.CartItem item : list) {
            total += item.getPrice();
        }
        // Neither tax nor rounding is applied: 150 at 10 percent gives 15.0.
        return (total * percent) / 100f;
    }
}
