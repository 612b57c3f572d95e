// Stand-in for the Universal Tween Engine's TweenManager (not served): the manager that tweens and
// timelines are started in.
package aurelienribon.tweenengine;

public class TweenManager {
}
