package melnevex.lib.v3.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.DownloadQueue;
import melnevex.lib.R;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.listener.ConfirmDialogListener;
import melnevex.lib.ui.listener.ReadLifecycleListener;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

/**
 * The library's file side, shared by the screens: which items are on the device and how much
 * space they take, opening an item only when it can be read, and deleting an item's files.
 * The app gives the one instance (setInstance) and the screen it runs in.
 */
public abstract class BaseLibraryUtils {

    /** Hears when an item's files were deleted. */
    public interface LibraryUtilsListener {

        void onDeleteBook(UsageItemTarget item);

        void onDeleteBookSuccess();
    }

    public static Context CONTEXT;
    public static FragmentActivity FRAGMENT_ACTIVITY;
    public static boolean shouldUseCacheData;
    protected static LibraryUtilsListener mBaseLibraryUtilsListener;
    private static BaseLibraryUtils sInstance;

    /** Runs the space counts off the main thread. */
    protected com.arasthel.asyncjob.AsyncJob mDoAsyncWork = new com.arasthel.asyncjob.AsyncJob();

    public static BaseLibraryUtils getInstance() {
        return sInstance;
    }

    public static void setInstance(BaseLibraryUtils instance) {
        sInstance = instance;
    }

    public abstract List<UsageItemTarget> getLibraryDownloadedBookList();

    public abstract void getDataUsagedAsync(ReadLifecycleListener listener);

    public abstract void getDataAndDownloadedUsageItemAsync(ReadDownloadedBookListener listener);

    public abstract long getDataUsaged();

    public abstract boolean isCompleteInfo(IssueItem item, ContentFormat format);

    public abstract boolean isCompleteAllFormatInfo(IssueItem item);

    public abstract void restoreBookIfIsRemove(String issueCode);

    public abstract void refreshLibrary(boolean isFromPush, boolean canResetPage);

    public abstract void goToUsageStorage();

    /** Records whether the item's content in this format is complete on the device. */
    public void updateContentStatus(String issueCode, ContentFormat format, boolean complete) {
        SharedPreferenceUtils.setDownloadComplete(CONTEXT, issueCode, format, complete);
    }

    /** True when the reader's library holds the item. */
    public boolean isInLibrary(Context context, int contentType, String issueCode, String userId) {
        return OrmUserLibraryDatabaseManager.getInstance(context, userId).getUserLibraryInfo(issueCode) != null;
    }

    /** True once the item's content is, or started to be, fetched: complete, queued, or with files. */
    public boolean isBeganDownload(UserLibraryInfo info, String userKey) {
        String issueCode = info.getIssueCode();
        for (ContentFormat format : ContentFormat.values()) {
            if (SharedPreferenceUtils.isDownloadComplete(CONTEXT, issueCode, format)) {
                return true;
            }
        }
        return SharedPreferenceUtils.getDownloadQueueCache(CONTEXT).containsKey(issueCode)
                || !FileUtils.getAllAvailableIssueMetaDir(issueCode, userKey).isEmpty();
    }

    /** Takes every format of the item off the download queue. */
    public static void removeFromDownloadQueue(String issueCode) {
        DownloadQueue.getInstance().removeAllFormats(issueCode);
    }

    /** Deletes the files of the item and of its children, and forgets that it was downloaded. */
    public static boolean deleteAndCleanIssueInfo(UsageItemTarget item, boolean notify) {
        if (item == null) {
            return false;
        }
        if (item.getListChild() != null) {
            for (UsageItemTarget child : item.getListChild()) {
                deleteAndCleanIssueInfo(child, false);
            }
        }
        String code = item.getCode();
        if (code != null) {
            removeFromDownloadQueue(code);
            if (item.getFormat() != null) {
                AppUtils.deleteIssueFiles(item.getFormat(), code, UserManager.getInstance().getSession().getAccount().getUserId());
                if (CONTEXT != null) {
                    SharedPreferenceUtils.setDownloadComplete(CONTEXT, code, item.getFormat(), false);
                }
            }
        }
        if (mBaseLibraryUtilsListener != null) {
            mBaseLibraryUtilsListener.onDeleteBook(item);
            if (notify) {
                mBaseLibraryUtilsListener.onDeleteBookSuccess();
            }
        }
        return true;
    }

    public static void deleteAndCleanIssueInfo(List<UsageItemTarget> items, boolean notify) {
        for (UsageItemTarget item : items) {
            deleteAndCleanIssueInfo(item, false);
        }
        if (notify && mBaseLibraryUtilsListener != null) {
            mBaseLibraryUtilsListener.onDeleteBookSuccess();
        }
    }

    /** Bytes of the files under a folder, or of the file itself. */
    public long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * An item whose files are all on the device opens at once; one that must still download needs
     * the network, and on a mobile network the reader is asked first.
     */
    public void checkBeforeOpen(IssueItem item, final ConfirmDialogListener listener) {
        if (item != null && isCompleteAllFormatInfo(item)) {
            listener.onTrue();
        } else if (!isOnline()) {
            showAlertNoNetwork(listener);
        } else if (is3G() && FRAGMENT_ACTIVITY != null && !FRAGMENT_ACTIVITY.isFinishing()) {
            new AlertDialog.Builder(FRAGMENT_ACTIVITY)
                    .setMessage(R.string.app_store_setting_no_wifi_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onTrue();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onFalse();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.onCancel();
                        }
                    })
                    .show();
        } else {
            listener.onTrue();
        }
    }

    private static NetworkInfo activeNetwork() {
        Context context = CONTEXT != null ? CONTEXT : FRAGMENT_ACTIVITY;
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    protected boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** True on a mobile (not Wi-Fi) connection. */
    public boolean is3G() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Tells that there is no network; the listener hears false, or cancel when dismissed. */
    public void showAlertNoNetwork(final ConfirmDialogListener listener) {
        if (FRAGMENT_ACTIVITY == null || FRAGMENT_ACTIVITY.isFinishing()) {
            listener.onFalse();
            return;
        }
        new AlertDialog.Builder(FRAGMENT_ACTIVITY)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFalse();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
