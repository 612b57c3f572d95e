// Plain stand-in for the Chartboost ad SDK's error model (not served).
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND
    }

    private CBError() {
    }
}
