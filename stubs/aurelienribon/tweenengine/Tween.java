// Stand-in for the Universal Tween Engine's Tween (not served): a tween of one property (an
// accessor's type code) of a target to target values, with an easing; it keeps its duration, which
// a timeline adds up.
package aurelienribon.tweenengine;

public class Tween extends BaseTween<Tween> {

    private Tween(float duration) {
        this.duration = duration;
    }

    /** A tween of the target's property to values set next, over the duration in seconds. */
    public static Tween to(Object target, int type, float duration) {
        return new Tween(duration);
    }

    /** A zero-length tween that sets the target's property. */
    public static Tween set(Object target, int type) {
        return new Tween(0);
    }

    /** A zero-length tween that only calls the callback. */
    public static Tween call(TweenCallback callback) {
        return new Tween(0);
    }

    /** The easing. */
    public Tween ease(TweenEquation equation) {
        return this;
    }

    /** One target value. */
    public Tween target(float value) {
        return this;
    }

    /** Two target values. */
    public Tween target(float first, float second) {
        return this;
    }
}
