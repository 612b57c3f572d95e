/*
 * Holds int request codes as public static constants, each named after its own value. They fall
 * into a 99xxx group, two more 99xxx codes, and a consecutive 901 to 921 block.
 */
package melnevex.libv3.ui.base.fragments;

public class RequestCodes {

    /**
     * All values across the three groups are distinct, so any code matches exactly one constant.
     * The listing order is not numeric, for example requestCode99013 sits between 99019 and 99020.
     */
    public static final int requestCode99043 = 99043, requestCode99044 = 99044, requestCode99042 = 99042,
            requestCode99045 = 99045, requestCode990041 = 990041, requestCode99046 = 99046,
            requestCode99047 = 99047, requestCode99048 = 99048, requestCode99049 = 99049,
            requestCode99050 = 99050, requestCode99019 = 99019, requestCode99013 = 99013,
            requestCode99020 = 99020, requestCode99021 = 99021, requestCode99022 = 99022,
            requestCode99023 = 99023, requestCode99024 = 99024, requestCode99051 = 99051,
            requestCode99052 = 99052, requestCode99025 = 99025, requestCode99026 = 99026,
            requestCode99027 = 99027, requestCode99028 = 99028, requestCode99029 = 99029,
            requestCode99030 = 99030, requestCode99031 = 99031, requestCode99032 = 99032,
            requestCode99033 = 99033, requestCode99034 = 99034, requestCode99035 = 99035,
            requestCode99036 = 99036, requestCode99037 = 99037, requestCode99038 = 99038,
            requestCode99039 = 99039, requestCode99040 = 99040;

    public static final int requestCode99003 = 99003, requestCode99006 = 99006;

    /**
     * This block and the next three lines run from 901 to 921 with no gaps; the last line carries
     * six constants instead of five.
     */
    public static final int requestCode901 = 901, requestCode902 = 902, requestCode903 = 903, requestCode904 = 904, requestCode905 = 905;
    public static final int requestCode906 = 906, requestCode907 = 907, requestCode908 = 908, requestCode909 = 909, requestCode910 = 910;
    public static final int requestCode911 = 911, requestCode912 = 912, requestCode913 = 913, requestCode914 = 914, requestCode915 = 915;
    public static final int requestCode916 = 916, requestCode917 = 917, requestCode918 = 918, requestCode919 = 919, requestCode920 = 920, requestCode921 = 921;

}
