// Stand-in for the Universal Tween Engine's TweenManager (not served; the code names it b.a.i_2):
// the manager that tweens and timelines are started in.
package b.a;

public class i_2 {
}
