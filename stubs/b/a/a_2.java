// Stand-in for the Universal Tween Engine's BaseTween (not served; the code names it b.a.a_2):
// the common part of a tween or timeline: its delay and duration.
package b.a;

public abstract class a_2<T> {

    protected float delay;
    protected float duration;

    /** Delay plus duration, in seconds. */
    public float i() {
        return delay + duration;
    }

    /** Starts this tween in the given manager. */
    @SuppressWarnings("unchecked")
    public T a(i_2 manager) {
        return (T) this;
    }
}
