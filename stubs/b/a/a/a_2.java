// Stand-in for the Universal Tween Engine's Back easing (not served; the code names it b.a.a.a_2):
// b is the ease-out curve that overshoots a little before settling.
package b.a.a;

import b.a.TweenEquation;

public final class a_2 {

    private static final float S = 1.70158f;

    public static final TweenEquation b = new TweenEquation() {
        @Override
        public float compute(float t) {
            t -= 1;
            return t * t * ((S + 1) * t + S) + 1;
        }
    };

    private a_2() {
    }
}
