/*
 * Single callback that delivers one int value to its implementer.
 */
package melnevex.libv3.callback;

public interface IntListener {

    void onIntValue(int value);
}
