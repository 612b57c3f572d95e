// Stand-in for the Universal Tween Engine's TweenAccessor (not served): reads and writes the tweened
// values of one property of a target.
package aurelienribon.tweenengine;

public interface TweenAccessor<T> {

    /** Copies the property's current values into values; returns how many there are. */
    int getValues(T target, int type, float[] values);

    /** Sets the property from values. */
    void setValues(T target, int type, float[] values);
}
