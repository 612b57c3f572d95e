// Plain stand-in for the Facebook SDK 4.x (sign-in and sharing are not rebuilt): the share result type.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
