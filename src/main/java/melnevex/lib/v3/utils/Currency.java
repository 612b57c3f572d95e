/*
 * Maps CurrencyName values to int codes 0 to 4 through getCode.
 */
package melnevex.lib.v3.utils;

public class Currency {
    public static final int USD = 0;
    public static final int THB = 1;
    public static final int RM = 2;
    public static final int EUR = 3;
    public static final int YEN = 4;

    public enum CurrencyName {
        USD,
        THB,
        RM,
        EUR,
        YEN
    }

    /**
     * Each enum constant returns the int constant of the same name, so the THB default is not
     * reached by the five constants; a null name throws NullPointerException at the switch.
     */
    public static int getCode(CurrencyName name) {
        switch (name) {
            case USD:
                return USD;
            case THB:
                return THB;
            case RM:
                return RM;
            case EUR:
                return EUR;
            case YEN:
                return YEN;
            default:
                return THB;


        }
    }
}
