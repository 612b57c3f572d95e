// Stand-in for the Universal Tween Engine's Tween (not served; the code names it b.a.d_2): a tween of
// one property (an accessor's type code) of a target to target values, with an easing; it keeps its
// duration, which a timeline adds up.
package b.a;

public class d_2 extends a_2<d_2> {

    private d_2(float duration) {
        this.duration = duration;
    }

    /** A tween of the target's property to values set next, over the duration in seconds. */
    public static d_2 a(Object target, int type, float duration) {
        return new d_2(duration);
    }

    /** A zero-length tween that sets the target's property. */
    public static d_2 c(Object target, int type) {
        return new d_2(0);
    }

    /** A zero-length tween that only calls the callback. */
    public static d_2 b(f_2 callback) {
        return new d_2(0);
    }

    /** The easing. */
    public d_2 a(TweenEquation equation) {
        return this;
    }

    /** One target value. */
    public d_2 d(float value) {
        return this;
    }

    /** Two target values. */
    public d_2 a(float first, float second) {
        return this;
    }
}
