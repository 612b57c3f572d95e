// Stand-in for the Universal Tween Engine's BaseTween (not served): the common part of a tween or
// timeline: its delay and duration.
package aurelienribon.tweenengine;

public abstract class BaseTween<T> {

    protected float delay;
    protected float duration;

    /** Delay plus duration, in seconds. */
    public float getFullDuration() {
        return delay + duration;
    }

    /** Starts this tween in the given manager. */
    @SuppressWarnings("unchecked")
    public T start(TweenManager manager) {
        return (T) this;
    }
}
