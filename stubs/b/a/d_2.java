// Stand-in for the Universal Tween Engine's Tween (not served; the code names it b.a.d_2): moves one
// property (an accessor's type code) of a target to target values over a duration, with an easing.
package b.a;

public class d_2 extends a_2<d_2> {

    private final Object target;
    private final int type;
    private final f_2 callback;
    private float[] targetValues = new float[0];
    private TweenEquation equation = TweenEquation.LINEAR;

    private d_2(Object target, int type, float duration, f_2 callback) {
        this.target = target;
        this.type = type;
        this.duration = duration;
        this.callback = callback;
    }

    /** A tween of the target's property to values set next, over the duration in seconds. */
    public static d_2 a(Object target, int type, float duration) {
        return new d_2(target, type, duration, null);
    }

    /** A zero-length tween that sets the target's property. */
    public static d_2 c(Object target, int type) {
        return new d_2(target, type, 0, null);
    }

    /** A zero-length tween that only calls the callback. */
    public static d_2 b(f_2 callback) {
        return new d_2(null, -1, 0, callback);
    }

    /** The easing. */
    public d_2 a(TweenEquation equation) {
        this.equation = equation;
        return this;
    }

    /** One target value. */
    public d_2 d(float value) {
        targetValues = new float[]{value};
        return this;
    }

    /** Two target values. */
    public d_2 a(float first, float second) {
        targetValues = new float[]{first, second};
        return this;
    }
}
