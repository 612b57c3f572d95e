package melnevex.libv3.ui.base.tabs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;

/**
 * Callbacks that tab hosts hand to their child pages to talk back to the host screen.
 */
public interface TabCallbacks
{
    int MODE_NORMAL = 0;
    int MODE_FULL = 1;

    public String getTag();

    public void showMessage(String message);

    public void showAlert(String title, String message);


    public void setLoading(boolean Loading);
    /**
     * The second flag tells whether the tab model is currently selected.
     */
    public void setRefreshing(boolean isRefreshing,boolean isTabModelSelected);
    public void setTab(int index);
    public void setTabData(int tabIndex, Object tabData);

    public void showItem(int contentType, String name, String contentID, AudioBookInfo audioInfo);
    public void goBack();

    public void openUrl(String url);

    public void refresh();

    public void dismiss();

    public String getName();
    /*
     * What else the pages ask of the host; a host overrides those that it has.
     */

    /**
     * Told that the session has signed out (false) or in; signed out, the user is asked to sign in
     * (setLoading is the host's sign-in prompt).
     */
    default void setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            setLoading(false);
        }
    }

    default void setLoginRequired(boolean required) {
        if (required) {
            setLoading(false);
        }
    }

    /**
     * Opens the host's section with this title and tag (the redeem page); a host without it does
     * nothing.
     */
    default void open(String title, String tag) {
    }

    /**
     * Opens the host's page with this title (the storage usage page); a host without it does
     * nothing.
     */
    default void showPage(String title) {
    }

    /**
     * Shows or hides the host's bottom navigation; a host without one does nothing.
     */
    default void setNavigationVisible(boolean visible) {
    }

    /**
     * Shows or hides the host's current screen panel, or opens (true) the item whose sample
     * dialog is showing; a host without them does nothing.
     */
    default void setVisibility(boolean visible, boolean animate) {
    }

    default void setExpanded(boolean expanded, boolean animate) {
    }

    default void open(boolean openNow, boolean animate) {
    }

    /**
     * Source-only marker annotation; it is kept by the compiler only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker{}
}
