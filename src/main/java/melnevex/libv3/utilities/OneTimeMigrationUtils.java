/*
 * Runs one-time, per-user data migrations and records each as done with a boolean flag in a
 * private SharedPreferences file. Each flag key is a constant, then " | ", then the user id.
 * migrateSupportFormat rewrites the defaultFormat column of the user library database in a
 * background job. migrateMetaFolders saves each item's active format, then moves reader files,
 * pins and download settings out of the old per-type folders, also in the background.
 * migrateDownloadQueueCache converts the cached download queue to the newer cache type on the
 * calling thread.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.config.StorageManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

public class OneTimeMigrationUtils {
    /**
     * Name of the private preference file that holds the done-flags written by this class.
     */
    private static final String PREFS_NAME = "ONE_TIME_OPERATION";
    private static final String KEY_SUPPORT_FORMAT_MIGRATED = "ONE_TIME_MANUAL_SET_SUPPORT_FORMAT_TO_LIBRARY_DATABASE";
    private static final String KEY_META_FOLDER_RESTRUCTED = "ONE_TIME_MULTIFORMAT_SUPPORT_META_FOLDER_RESTRUCTING";
    private static final String KEY_DOWNLOAD_QUEUE_MIGRATED = "ONE_TIME_MIGRATE_DOWNLOAD_QUEUE_CACHE";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The flag is set only after the background job finishes and the callback runs, so an
     * interrupted run is repeated next time. The flag key is per user. The callback must not be null.
     */
    public static void migrateSupportFormat(Context context, String userId, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void> callback) {
        // Example: user id "u1" gives the key KEY_SUPPORT_FORMAT_MIGRATED + " | u1", so each user
        // on the device is migrated and tracked separately.
        String supportFormatKey = KEY_SUPPORT_FORMAT_MIGRATED.concat(" | ").concat(userId);
        SharedPreferences prefs = getPrefs(context);
        boolean isMigrated = prefs.getBoolean(supportFormatKey, false);
        if (isMigrated) {
            // One time operation has been executed before
            // Skip the migration
            callback.onResult(null);
            return;
        }

        // Initialize the migration
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<Void> asyncJob = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        asyncJob.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<Void>() {
            @Override
            public Void doAsync() {
                // Uses the library database of the userId argument.
                OrmUserLibraryDatabaseManager libraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, userId);
                Dao<UserLibraryInfo, String> dao = libraryDatabaseManager.getHelper().getUserLibraryInfoDao();
                try {
                    UpdateBuilder<UserLibraryInfo, String> builderEpub = dao.updateBuilder();
                    // Non-audio rows with isEpubFormat true get "epub", and the next update gives
                    // non-audio rows with isEpubFormat false "pdf"; the strings match the ones
                    // parseFormat reads back.
                    builderEpub.where().eq("isEpubFormat", true).and().not().eq("itemType", "Audio");
                    builderEpub.updateColumnValue("defaultFormat", "epub");
                    builderEpub.update();

                    UpdateBuilder<UserLibraryInfo, String> buildPdf = dao.updateBuilder();
                    buildPdf.where().eq("isEpubFormat", false).and().not().eq("itemType", "Audio");
                    buildPdf.updateColumnValue("defaultFormat", "pdf");
                    buildPdf.update();

                    UpdateBuilder<UserLibraryInfo, String> buildAudio = dao.updateBuilder();
                    // Audio rows are updated last and get "Mp4", which parseFormat maps to
                    // ContentFormat.Audio.
                    buildAudio.where().eq("itemType", "Audio");
                    buildAudio.updateColumnValue("defaultFormat", "Mp4");
                    buildAudio.update();
                } catch (SQLException e) {
                    // If any update throws, the remaining updates are skipped and the error is
                    // printed, but the job still returns normally, so the finish callback still
                    // writes the done-flag.
                    e.printStackTrace();
                }
                return null;
            }
        }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>() {
            @Override
            public void onResult(Void result) {
                // The caller's callback runs before the flag is written.
                callback.onResult(result);
                // Saved the flag to shared preference to prevent performing this operation again
                getPrefs(context).edit().putBoolean(supportFormatKey, true).apply();
            }
        }).create().start();
    }

    /**
     * Runs synchronously on the calling thread and takes no callback.
     */
    public static void migrateDownloadQueueCache(Context context, String userId) {
        String downloadQueueCacheKey = KEY_DOWNLOAD_QUEUE_MIGRATED.concat(" | ").concat(userId);
        SharedPreferences prefs = getPrefs(context);
        boolean isMigrated = prefs.getBoolean(downloadQueueCacheKey, false);
        if (isMigrated) {
            // One time operation has been executed before
            // Skip the migration
            return;
        }

        // The queue is read from the database of the session's current account, while the
        // done-flag key uses the userId argument.
        OrmUserLibraryDatabaseManager ormUserLibraryDatabaseManager =
                OrmUserLibraryDatabaseManager.getInstance(context, UserManager.getInstance().getSession().getAccount().getUserId());
        List<UserLibraryInfo> downloadQueue = ormUserLibraryDatabaseManager.getCacheDownloadQueue();

        List<DownloadQueueCacheInfo> cacheInfo = new ArrayList<>();
        // Each old cached row becomes one DownloadQueueCacheInfo; every field is copied as-is
        // except the defaultFormat string, which parseFormat turns into a ContentFormat.
        for (UserLibraryInfo oldCacheInfo : downloadQueue) {
            DownloadQueueCacheInfo newCacheInfo = new DownloadQueueCacheInfo();
            newCacheInfo.setDownloadQueueTimeStamp(oldCacheInfo.getDownloadQueueTimeStamp());
            newCacheInfo.setIssueCode(oldCacheInfo.getIssueCode());
            newCacheInfo.setDownloadQueueStatus(oldCacheInfo.getDownloadQueueStatus());
            newCacheInfo.setFormat(parseFormat(oldCacheInfo.getDefaultFormat()));
            newCacheInfo.setDownloadQueueProgress(oldCacheInfo.getDownloadQueueProgress());
            newCacheInfo.setContentType(oldCacheInfo.getContentType());

            cacheInfo.add(newCacheInfo);
        }

        // The whole converted list is saved before the flag is set; an empty queue still saves an
        // empty list and marks the migration done.
        SharedPreferenceUtils.saveDownloadQueueCache(context, cacheInfo);
        getPrefs(context).edit().putBoolean(downloadQueueCacheKey, true).apply();
    }

    /**
     * Matching is exact and case-sensitive, and null or any unlisted string falls back to PDF.
     * Example: "Mp4" gives Audio, but "mp4" gives PDF.
     */
    private static ContentFormat parseFormat(String format) {
        if (TextUtils.equals(format, "pdf")) {
            return ContentFormat.PDF;
        } else if (TextUtils.equals(format, "epub")) {
            return ContentFormat.Epub;
        } else if (TextUtils.equals(format, "ixvavel")) {
            return ContentFormat.IXVAVEL;
        } else if (TextUtils.equals(format, "Mp4")) {
            return ContentFormat.Audio;
        } else {
            return ContentFormat.PDF;
        }
    }

    /**
     * An already-migrated user gets no callback here, and callback may be null.
     */
    public static void migrateMetaFolders(Context context, String userId, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void> callback) {
        String metaFolderKey = KEY_META_FOLDER_RESTRUCTED.concat(" | ").concat(userId);
        SharedPreferences prefs = getPrefs(context);
        boolean isMigrated = prefs.getBoolean(metaFolderKey, false);
        if (isMigrated) {
            // One time operation has been executed before
            // Skip the migration
            return;
        }

        // Old per-type folders under the primary app dir, for example <appDir>/<userId>/epub; each
        // child of these folders is handled as one issue named by its issue code.
        final File epubMetaFolder = new File(StorageManager.getPrimaryAppDir(), userId.concat("/epub"));
        final File magazineFolder = new File(StorageManager.getPrimaryAppDir(), userId.concat("/magazine"));
        final File audioMagazineFolder = new File(StorageManager.getPrimaryAppDir(), userId.concat("/audio_books"));
        final File booksFolder = new File(StorageManager.getPrimaryAppDir(), userId.concat("/books"));

        // Initialize the migration
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<Void> asyncJob = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        asyncJob.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<Void>() {
            @Override
            public Void doAsync() {
                // Active formats are saved first, then the four folders are processed in this
                // order; the magazine and books folders are both handled as PDF.
                updateActiveFormats(context, userId);
                restructureFolder(epubMetaFolder, ContentFormat.Epub, userId);
                restructureFolder(audioMagazineFolder, ContentFormat.Audio, userId);
                restructureFolder(magazineFolder, ContentFormat.PDF, userId);
                restructureFolder(booksFolder, ContentFormat.PDF, userId);
                return null;
            }

            // Each item gets the first matching format in the order PDF, EPUB, IXVAVEL, audio,
            // with PDF as the default, and is saved back one item at a time.
            private void updateActiveFormats(Context context, String userId) {
                OrmUserLibraryDatabaseManager instance = OrmUserLibraryDatabaseManager.getInstance(context, userId);
                ArrayList<UserLibraryInfo> allInfos = new ArrayList<>(instance.getAllUserLibraryInfos());
                for (UserLibraryInfo item : allInfos) {
                    if (item.isPDFFormat()) {
                        item.setActiveFormat(ContentFormat.PDF);
                    } else if (item.isEpubFormat()) {
                        item.setActiveFormat(ContentFormat.Epub);
                    } else if (item.isIxvavelFormat()) {
                        item.setActiveFormat(ContentFormat.IXVAVEL);
                    } else if (item.isAudioType()) {
                        item.setActiveFormat(ContentFormat.Audio);
                    } else {
                        item.setActiveFormat(ContentFormat.PDF);
                    }
                    item.saveToDatabase(context, userId);
                }
            }

            // For each issue directory, reader files move to the IXVAVEL meta dir, pin and
            // settings are migrated under the chosen format, and for non-EPUB formats the rest of
            // the folder is copied into its new meta dir.
            private void restructureFolder(File folder, ContentFormat contentFormat, String userId) {
                if (folder.exists()) {
                    List<File> folders = Arrays.asList(folder.listFiles());
                    for (File item : folders) {
                        String issueCode = item.getName();
                        File metaDir = FileUtils.getIssueMetaDir(contentFormat, issueCode, userId);
                        File gMetaDir = FileUtils.getIssueMetaDir(ContentFormat.IXVAVEL, issueCode, userId, false);
                        // An issue whose grecent.txt or gbookmarks.json was moved has its pin and
                        // settings migrated under IXVAVEL instead of the folder's format.
                        boolean recentCopied = moveReaderFiles(item, gMetaDir);

                        if (recentCopied) {
                            migratePin(issueCode, ContentFormat.IXVAVEL);
                            moveStorageSettings(context, issueCode, ContentFormat.IXVAVEL);
                        } else {
                            migratePin(issueCode, contentFormat);
                            moveStorageSettings(context, issueCode, contentFormat);
                        }

                        // The copy runs only when folderSize reports the new meta dir as smaller
                        // than the old issue folder, so a rerun after a full copy skips it. EPUB
                        // folders are not copied at all. The old folder is copied, not moved, and
                        // stays in place. The reader files were already moved out above, so they
                        // are not part of the copy.
                        if (contentFormat != ContentFormat.Epub && BaseLibraryUtils.getInstance().folderSize(metaDir) < BaseLibraryUtils.getInstance().folderSize(item)) {
                            try {
                                org.apache.commons.io.FileUtils.copyDirectory(item, metaDir);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Moves the old download-complete state, stored in the application settings under the
            // bare issue code, to the per-format setting, then removes the bare key.
            private void moveStorageSettings(Context context, String issueCode, ContentFormat contentFormat) {

                // The parameter shadows the captured context; the config's context is used when it
                // is null.
                if (context == null) {
                    context = MelnevexConfig.getInstance().getContext();
                }
                if (TextUtils.isEmpty(issueCode) || contentFormat == ContentFormat.Epub) {
                    return;
                }

                SharedPreferences mPref = ApplicationSetting.getApplicationSettingsPreferences(context);
                try {
                    if (ApplicationSetting.isDownloadCompleteMelnevex_Deprecated(context, issueCode, contentFormat)) {
                        SharedPreferenceUtils.setDownloadComplete(context, issueCode, contentFormat, true);
                    }
                    // The bare key is removed whether or not the download was marked complete.
                    mPref.edit().remove(issueCode).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the bare key is still removed if present, so the old state is
                    // not read again.
                    if (mPref.contains(issueCode)) {
                        mPref.edit().remove(issueCode).apply();
                    }
                }
            }

            // Example: issue "A1" moves a pin from key_user_storage_prefix_pinA1 to
            // key_user_storage_prefix_pin_A1_ followed by the format's toString(); unpinned issues
            // are left unchanged.
            private void migratePin(String issueCode, ContentFormat contentFormat) {
                //migrate pin
                String oldPin;
                String oldPrefix = "key_user_storage_prefix_pin";
                oldPin = oldPrefix + issueCode;
                boolean isPin = LibraryDownloadUtils.getLibraryUtils().getBooleanIsPin(oldPin);
                if (isPin) {                                           // ดูของเก่าว่าเป็น pin ไหม , นำ key ไป check ว่าที่ check deprecated ว่าเป็น pin ไหม
                    String prefixKey = "key_user_storage_prefix_pin" + "_";
                    String formatKey = prefixKey + issueCode + "_" + contentFormat.toString();
                    LibraryDownloadUtils.getLibraryUtils().setPin(formatKey, true);// set pin ของ format นั้น true

                    // Clearing the old key makes a rerun see the issue as unpinned and skip it.
                    LibraryDownloadUtils.getLibraryUtils().setPin(oldPin, false);// remove pin ของ issue นั้น
                }
            }


            // Moves grecent.txt and gbookmarks.json out of an issue folder into the target,
            // creating the target only when one of them is found. Returns true if at least one
            // file was copied and deleted without an IOException; other files are left untouched.
            private boolean moveReaderFiles(File from, File to) {
                boolean isCopied = false;
                // A null target, or a source with no listable children, returns false, so the
                // caller falls back to the folder's own format.
                if (to == null || from == null || from.listFiles() == null || from.listFiles().length == 0) {
                    return false;
                }
                List<File> folders = Arrays.asList(from.listFiles());
                for (File item : folders) {
                    //Copy and delete grecent.txt
                    if (TextUtils.equals(item.getName(), "grecent.txt")) {
                        if (!to.exists()) {
                            to.mkdirs();
                        }
                        try {
                            FileUtils.copyFile(item, new File(to, item.getName()));
                            // The source is deleted only after copyFile returns without throwing.
                            FileUtils.delete(item);
                            isCopied = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    //Copy and delete gbookmarks.json
                    if (TextUtils.equals(item.getName(), "gbookmarks.json")) {
                        if (!to.exists()) {
                            to.mkdirs();
                        }
                        try {
                            FileUtils.copyFile(item, new File(to, item.getName()));
                            FileUtils.delete(item);
                            isCopied = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return isCopied;
            }
        }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>() {
            @Override
            public void onResult(Void result) {
                // The null check allows callers to pass no callback; the flag is written either
                // way.
                if (callback != null) {
                    callback.onResult(result);
                }
                // Saved the flag to shared preference to prevent performing this operation again
                getPrefs(context).edit().putBoolean(metaFolderKey, true).apply();
            }
        }).create().start();
    }

}
