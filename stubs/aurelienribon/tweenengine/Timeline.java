// Stand-in for the Universal Tween Engine's Timeline (not served): a sequence or a parallel group of
// tweens, timelines and pauses, with its full duration.
package aurelienribon.tweenengine;

public class Timeline extends BaseTween<Timeline> {

    private final boolean sequence;

    private Timeline(boolean sequence) {
        this.sequence = sequence;
    }

    /** A group whose children run at the same time. */
    public static Timeline createParallel() {
        return new Timeline(false);
    }

    /** A group whose children run one after another. */
    public static Timeline createSequence() {
        return new Timeline(true);
    }

    /** Adds a tween or timeline. */
    public Timeline push(BaseTween<?> child) {
        float end = child.getFullDuration();
        duration = sequence ? duration + end : Math.max(duration, end);
        return this;
    }

    /** Adds a pause of the given seconds (in a sequence it delays what follows). */
    public Timeline pushPause(float seconds) {
        duration = sequence ? duration + seconds : Math.max(duration, seconds);
        return this;
    }
}
