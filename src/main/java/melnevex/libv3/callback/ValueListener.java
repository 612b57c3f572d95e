/*
 * Generic callback delivering a changed value of type T.
 */
package melnevex.libv3.callback;

public interface ValueListener<T> {

    void onValueChanged(T value);
}
