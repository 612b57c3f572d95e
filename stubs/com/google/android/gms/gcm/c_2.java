// Plain stand-in for Google Cloud Messaging (push is not rebuilt; play-services-gcm is not served;
// the code names it com.google.android.gms.gcm.c_2): registration always fails as it does on a
// device without Play services.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class c_2 {

    private c_2() {
    }

    /** The instance for the context. */
    public static c_2 a(Context context) {
        return new c_2();
    }

    /** Registers for push with the sender ids; always fails here. */
    public String a(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
