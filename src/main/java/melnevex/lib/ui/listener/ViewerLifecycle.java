/*
 * Four no-argument lifecycle callbacks: start, pause, resume and stop.
 */
package melnevex.lib.ui.listener;

public interface ViewerLifecycle {

    void onStart();

    void onPause();

    void onResume();

    void onStop();
}
