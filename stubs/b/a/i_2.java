// Stand-in for the Universal Tween Engine's TweenManager (not served; the code names it b.a.i_2):
// holds the tweens and timelines started in it.
package b.a;

import java.util.ArrayList;
import java.util.List;

public class i_2 {

    private final List<a_2<?>> objects = new ArrayList<a_2<?>>();

    void add(a_2<?> tween) {
        objects.add(tween);
    }
}
