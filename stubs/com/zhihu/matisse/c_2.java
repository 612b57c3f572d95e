// Stand-in for Matisse's MimeType (not served; the code names it com.zhihu.matisse.c_2): the kinds
// of media a pick may return.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum c_2 {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    final String mimeType;

    c_2(String mimeType) {
        this.mimeType = mimeType;
    }

    /** All image types. */
    public static Set<c_2> b() {
        return EnumSet.allOf(c_2.class);
    }
}
