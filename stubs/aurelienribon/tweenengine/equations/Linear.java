// Stand-in for the Universal Tween Engine's Linear easing (not served): INOUT is the straight line.
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public final class Linear {

    public static final TweenEquation INOUT = TweenEquation.LINEAR;

    private Linear() {
    }
}
