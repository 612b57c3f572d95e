// Stand-in for the Universal Tween Engine's Cubic easing (not served; the code names it b.a.a.d_2):
// b is the cubic ease-out curve.
package b.a.a;

import b.a.TweenEquation;

public final class d_2 {

    public static final TweenEquation b = new TweenEquation() {
        @Override
        public float compute(float t) {
            t -= 1;
            return t * t * t + 1;
        }
    };

    private d_2() {
    }
}
