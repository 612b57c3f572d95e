/*
 * Generic callback receiving a selected value together with its index.
 */
package melnevex.libv3.callback;

public interface IndexedValueListener<T> {

    void onValueSelected(T value, int index);
}
