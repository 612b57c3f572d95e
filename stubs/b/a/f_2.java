// Stand-in for the Universal Tween Engine's TweenCallback (not served; the code names it b.a.f_2).
package b.a;

public interface f_2 {

    /** Called with the event type and the tween that raised it. */
    void a(int type, a_2<?> source);
}
