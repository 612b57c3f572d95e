// Stand-in for the Universal Tween Engine's Cubic easing (not served): OUT is the cubic ease-out
// curve.
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public final class Cubic {

    public static final TweenEquation OUT = new TweenEquation() {
        @Override
        public float compute(float t) {
            t -= 1;
            return t * t * t + 1;
        }
    };

    private Cubic() {
    }
}
