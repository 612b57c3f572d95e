// Stand-in for the Universal Tween Engine's Linear easing (not served; the code names it b.a.a.g_2):
// a is the straight line.
package b.a.a;

import b.a.TweenEquation;

public final class g_2 {

    public static final TweenEquation a = TweenEquation.LINEAR;

    private g_2() {
    }
}
