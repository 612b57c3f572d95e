/*
 * Callback told of a transition from a current view to a target view.
 */
package melnevex.lib.ui.listener;

import android.view.View;

public interface TransitionListener {

    void onTransition(View currentView, View targetView);
}
