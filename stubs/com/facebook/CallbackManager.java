// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): routes activity results to sign-in and share callbacks; here none
// arrive, since no Facebook activity is ever started.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
