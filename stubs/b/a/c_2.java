// Stand-in for the Universal Tween Engine's Timeline (not served; the code names it b.a.c_2): a
// sequence or a parallel group of tweens, timelines and pauses, with its full duration.
package b.a;

public class c_2 extends a_2<c_2> {

    private final boolean sequence;

    private c_2(boolean sequence) {
        this.sequence = sequence;
    }

    /** A group whose children run at the same time. */
    public static c_2 A() {
        return new c_2(false);
    }

    /** A group whose children run one after another. */
    public static c_2 z() {
        return new c_2(true);
    }

    /** Adds a tween or timeline. */
    public c_2 a(a_2<?> child) {
        float end = child.i();
        duration = sequence ? duration + end : Math.max(duration, end);
        return this;
    }

    /** Adds a pause of the given seconds (in a sequence it delays what follows). */
    public c_2 d(float seconds) {
        duration = sequence ? duration + seconds : Math.max(duration, seconds);
        return this;
    }
}
