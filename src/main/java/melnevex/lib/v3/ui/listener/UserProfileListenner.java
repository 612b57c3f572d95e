/*
 * Callbacks to refresh an image from a file path or to reload data.
 */
package melnevex.lib.v3.ui.listener;

public interface UserProfileListenner {
    void refreshImage(String filePath);

    void refreshData();
}
