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
    /**
     * Source-only marker annotation; it is kept by the compiler only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker{}
}
