// Stand-in for the Universal Tween Engine's TweenEquation (not served): an easing curve. The code
// only names its instances (Back.OUT, Cubic.OUT, Linear.INOUT).
package aurelienribon.tweenengine;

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
