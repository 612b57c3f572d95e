/*
 * Single no-argument callback for a generic event.
 */
package melnevex.libv3.callback;

public interface SimpleListener {

    void onSimpleEvent();
}
