// Stand-in for the Universal Tween Engine's TweenCallback (not served).
package aurelienribon.tweenengine;

public interface TweenCallback {

    /** Called with the event type and the tween that raised it. */
    void onEvent(int type, BaseTween<?> source);
}
