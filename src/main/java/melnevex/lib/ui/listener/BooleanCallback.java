/*
 * Two-way callback: onTrue or onFalse reports a yes-or-no outcome.
 */
package melnevex.lib.ui.listener;

public interface BooleanCallback {

    void onTrue();

    void onFalse();
}
