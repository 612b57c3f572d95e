// Stand-in for the Universal Tween Engine's Back easing (not served): OUT is the ease-out curve that
// overshoots a little before settling.
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public final class Back {

    private static final float S = 1.70158f;

    public static final TweenEquation OUT = new TweenEquation() {
        @Override
        public float compute(float t) {
            t -= 1;
            return t * t * ((S + 1) * t + S) + 1;
        }
    };

    private Back() {
    }
}
