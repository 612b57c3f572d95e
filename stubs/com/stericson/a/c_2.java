// Stand-in for RootTools (not served; the code names it com.stericson.a.c_2): j() answers whether an
// su binary is present on the device.
package com.stericson.a;

import java.io.File;

public final class c_2 {

    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/", "/su/bin/"
    };

    private c_2() {
    }

    /** True when su is found in one of the usual places. */
    public static boolean j() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
