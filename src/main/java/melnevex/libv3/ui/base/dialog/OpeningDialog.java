/*
 * Shows a waiting dialog while a content item is being opened. openContent shows the dialog and
 * then takes one of three paths: SkillLane items go straight to openIfAvailable; items needing a
 * content warning first show the warning dialog; all other items go to checkRevisionAndDownload.
 * During the download step, dialogCallback lets the download utility hide the dialog on start or
 * cancel and show it on setItem. resultListener closes it on finish and marks the download
 * complete. The dialog also closes whenever its window loses focus.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.listener.DownloadController;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class OpeningDialog extends Dialog {
    public static final String WAIT_MESSAGE = "Opening please wait...";

    public OpeningDialog(Context context) {
        super(context, R.style.OpeningDialogTheme);
        setContentView(R.layout.dialog_opening);
        ((TextView) findViewById(R.id.text_loading)).setText(WAIT_MESSAGE);
    }

    /**
     * Receives download progress; once item info loads it turns off cached data, marks that issue
     * and format as downloaded and refreshes the current screen.
     */
    private ViewerDownloadListener resultListener = new ViewerDownloadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            dismiss();
        }

        @Override
        public void onLoading(boolean b) {

        }

        @Override
        public void onInfoLoaded(IssueItem issue, ContentFormat format) {
            LibraryDownloadUtils.getLibraryUtils().setShouldUseCacheData(false);
            LibraryDownloadUtils.getLibraryUtils().setDownloadComplete(issue.getIssueCode(), format, true);
            ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
        }
    };

    public void openContent(FragmentActivity activity, final DetailIssueItem item, boolean showWarning) {
        // Falls back to the shared tabs activity when the given one cannot host dialogs;
        // curr_activity follows the same choice.
        Activity curr_activity = activity;
        if (activity == null || activity.isFinishing()) {
            activity = FragmentTabs.activity;
            curr_activity = activity;
        }

        // Shown before choosing a path; the SkillLane path's result action is empty, so nothing
        // shown here closes the dialog on that path except the focus handler.
        DialogUtils.showDialog(activity, this);

        // SkillLane content is opened directly, without the revision check and download
        if (item.getContentType() == ContentType.SKILLLANE) {
            LibraryDownloadUtils.getLibraryUtils().openIfAvailable(item.getIssueCode(), item.getTitle(), activity,
                    MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication(),
                    new AsyncResultAction<Boolean>() {
                        @Override
                        public void onResult(Boolean isSuccessful) {
                        }
                    });
            return;
        }

        Resources resources = activity.getResources();
        // The warning dialog takes window focus, which closes this dialog through
        // onWindowFocusChanged; that is why the accept path shows it again.
        if (showWarning) {
            // post confirmation, open the dialog and do the thing
            final Activity warningActivity = curr_activity;
            DialogHelper.showWarningDialog(activity,
                    true,
                    resources.getString(R.string.content_warning_title),
                    resources.getString(R.string.content_warning_message),
                    resources.getString(R.string.content_warning_accept),
                    resources.getString(R.string.content_warning_decline),
                    new DialogHelper.AcceptWarningListener() {
                        @Override
                        public void onAccept(boolean isPermanent) {
                            // A permanent choice turns off future content warnings for both accept
                            // and decline.
                            if (isPermanent) {
                                ApplicationSetting.setShowContentWarning(warningActivity, false);
                            }
                            DialogUtils.showDialog(warningActivity, OpeningDialog.this);
                            LibraryDownloadUtils.getLibraryUtils()
                                    .checkRevisionAndDownload(dialogCallback, item, resultListener);
                        }
                    },
                    new DialogHelper.DeclineWarningListener() {
                        @Override
                        public void onDecline(boolean isPermanent) {
                            if (isPermanent) {
                                ApplicationSetting.setShowContentWarning(warningActivity, false);
                            }
                            // Declining does not open the content; it enables parental control and
                            // publishes an analytics event for it.
                            ApplicationSetting.setEnableParentalControl(warningActivity, true);
                            AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_ENABLED, null));
                        }
                    });
            return;
        }

        LibraryDownloadUtils.getLibraryUtils().checkRevisionAndDownload(dialogCallback, item, resultListener);
    }

    /**
     * Start and cancel hide the dialog only when it is showing, and setItem shows it only when it
     * is hidden, so repeated calls do nothing extra; this controller never reports downloading or
     * paused.
     */
    private DownloadController dialogCallback = new DownloadController() {
        @Override
        public void start() {
            if (OpeningDialog.this != null && OpeningDialog.this.isShowing()) {
                OpeningDialog.this.dismiss();
            }
        }

        @Override
        public void setItem(ContentFormat format) {
            if (OpeningDialog.this != null && !OpeningDialog.this.isShowing()) {
                OpeningDialog.this.show();
            }
        }

        @Override
        public void cancel() {
            if (OpeningDialog.this != null && OpeningDialog.this.isShowing()) {
                OpeningDialog.this.dismiss();
            }
        }

        @Override
        public boolean isDownloading() {
            return false;
        }

        @Override
        public void pause() {

        }

        @Override
        public void resume() {

        }

        @Override
        public boolean isPaused() {
            return false;
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Dismissed before the base handler runs, so any focus loss, such as another dialog or
        // window appearing, closes it.
        if (!hasFocus) {
            dismiss();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
