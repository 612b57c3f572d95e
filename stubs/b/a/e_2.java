// Stand-in for the Universal Tween Engine's TweenAccessor (not served; the code names it b.a.e_2):
// reads and writes the tweened values of one property of a target.
package b.a;

public interface e_2<T> {

    /** Copies the property's current values into values; returns how many there are. */
    int a(T target, int type, float[] values);

    /** Sets the property from values. */
    void b(T target, int type, float[] values);
}
