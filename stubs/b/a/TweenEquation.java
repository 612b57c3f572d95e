// Stand-in for the Universal Tween Engine's TweenEquation (not served): an easing curve. The code
// only names its instances (b.a.a.a_2.b, b.a.a.d_2.b, b.a.a.g_2.a).
package b.a;

public abstract class TweenEquation {

    public static final TweenEquation LINEAR = new TweenEquation() {
        @Override
        public float compute(float t) {
            return t;
        }
    };

    /** Eased progress for a progress t in [0, 1]. */
    public abstract float compute(float t);
}
