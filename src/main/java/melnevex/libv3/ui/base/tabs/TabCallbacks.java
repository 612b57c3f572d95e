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
     * The pages ask the host for the same few things under several names. A host overrides the
     * first method of each group; the other names hand on to it.
     */

    /**
     * Asks the user to sign in; the flag tells whether the library opens after signing in. The
     * host's setLoading is its sign-in prompt.
     */
    default void showLoginDialog(boolean openLibraryAfter) {
        setLoading(openLibraryAfter);
    }

    default void showLoginScreen(boolean openLibraryAfter) {
        showLoginDialog(openLibraryAfter);
    }

    default void showLogin(boolean openLibraryAfter) {
        showLoginDialog(openLibraryAfter);
    }

    default void showLogin(boolean openLibraryAfter, boolean unused) {
        showLoginDialog(openLibraryAfter);
    }

    default void showSignIn(boolean openLibraryAfter) {
        showLoginDialog(openLibraryAfter);
    }

    default void requestLogin(boolean openLibraryAfter) {
        showLoginDialog(openLibraryAfter);
    }

    default void openLogin(boolean openLibraryAfter) {
        showLoginDialog(openLibraryAfter);
    }

    /**
     * Told that the session has signed out (false) or in; signed out, the user is asked to sign in.
     */
    default void setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            showLoginDialog(false);
        }
    }

    default void setLoginRequired(boolean required) {
        if (required) {
            showLoginDialog(false);
        }
    }

    /**
     * Reloads the pages after the library or session changed: hard reloads their data, the second
     * flag also moves to the library tab.
     */
    default void refresh(boolean hard, boolean switchTabs) {
        setRefreshing(hard, switchTabs);
    }

    default void refreshLibrary(boolean hard, boolean switchTabs) {
        refresh(hard, switchTabs);
    }

    default void refreshState(boolean hard, boolean switchTabs) {
        refresh(hard, switchTabs);
    }

    default void reload(boolean hard, boolean switchTabs) {
        refresh(hard, switchTabs);
    }

    default void updateFragmentState(boolean hard, boolean switchTabs) {
        refresh(hard, switchTabs);
    }

    default void showMessage(String title, String message) {
        showAlert(title, message);
    }

    default void showDialog(String title, String message) {
        showAlert(title, message);
    }

    default void showInfo(String title, String message) {
        showAlert(title, message);
    }

    default void openWebPage(String title, String url) {
        openUrl(url);
    }

    default void openLink(String title, String url) {
        openUrl(url);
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

    default String getTitle() {
        return getName();
    }

    default String getCurrentTitle() {
        return getName();
    }

    default String getCurrentScreenName() {
        return getName();
    }

    default String getCurrentTag() {
        return getTag();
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
