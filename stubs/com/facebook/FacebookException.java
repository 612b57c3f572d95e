// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): the SDK's error type.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
