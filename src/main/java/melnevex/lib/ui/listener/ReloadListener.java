/*
 * Callback with a single no-argument onReload method for reload requests.
 */
package melnevex.lib.ui.listener;

public interface ReloadListener {

    void onReload();
}
