// Stand-in for RootTools (not served): isRootAvailable() answers whether an su binary is present on
// the device.
package com.stericson.RootTools;

import java.io.File;

public final class RootTools {

    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/", "/su/bin/"
    };

    private RootTools() {
    }

    /** True when su is found in one of the usual places. */
    public static boolean isRootAvailable() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
