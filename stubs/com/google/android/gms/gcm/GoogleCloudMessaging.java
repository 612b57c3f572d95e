// Plain stand-in for Google Cloud Messaging's GoogleCloudMessaging (push is not rebuilt;
// play-services-gcm is not served): registration always fails as it does on a device without Play
// services.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    /** The instance for the context. */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Registers for push with the sender ids; always fails here. */
    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
