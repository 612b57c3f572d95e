/*
 * Single no-argument callback that implementers use to signal completion.
 */
package melnevex.libv3.callback;

public interface CompletionListener {
    void onComplete();
}
