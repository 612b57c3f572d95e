/*
 * Holds the currencies for app prices and for paperback prices, both THB unless a constructor says
 * otherwise, plus an array of supported price codes.
 */
package melnevex.lib.v3.config;

import java.text.DecimalFormat;

import melnevex.lib.v3.utils.Currency;

public class PricesConfig {
    private Currency.CurrencyName _appCurrency =  Currency.CurrencyName.THB;
    private Currency.CurrencyName _paperbackCurrency = Currency.CurrencyName.THB;
    private DecimalFormat _decimalForaml;
    private int[] _currencySupport = new int[]{0, 1, 2, 3, 4};

    public PricesConfig(Currency.CurrencyName appCurrency, Currency.CurrencyName paperbackCurrency) {
        _appCurrency = appCurrency;
        _paperbackCurrency = paperbackCurrency;
        // Both constructors end here, so getSupportsPrice yields the one-element array {1} rather
        // than the field's initial {0, 1, 2, 3, 4}.
        _currencySupport = new int[]{1};
    }

    public PricesConfig(Currency.CurrencyName currency) {
        this(currency, currency);
    }

    public DecimalFormat getPriceFormat() {
        return _decimalForaml;
    }

    /**
     * Returns the internal array itself, so writes by a caller change what later callers see.
     */
    public int[] getSupportsPrice() {
        return  _currencySupport;
    }

    public Currency.CurrencyName getAppCurrency() {
        return _appCurrency;
    }

    public Currency.CurrencyName getPaperbackCurrency() {
        return _paperbackCurrency;
    }
}
