/*
 * Callback interface with one no-argument method, onComplete, for signalling completion.
 */
package melnevex.libv3.ui.base.fragments;

public interface CompletionCallback {
    void onComplete();
}
