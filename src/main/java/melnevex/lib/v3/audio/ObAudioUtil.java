/*
 * Opens a signed-in user's audiobook in the playback screen. It builds the book either from
 * chapter records already stored on the device or from two service lists: per-chapter file data
 * (number, URL, key, content revision) and chapter catalog entries. requestOpenAudioBook fetches
 * both lists in turn, makes sure a stored user-data record exists, then hands off to
 * checkAudioRevision, which compares stored chapter revisions with online ones. When they differ,
 * it reconciles the stored chapters on a background thread before passing the finished book to a
 * listener. The openAudiobook overloads either play from stored data at once or fetch and merge
 * the lists through getDownloadedAudio and download. Failed fetches in that path fall back to
 * openOffline.
 */
package melnevex.lib.v3.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audio.AudioAuthorResponse;
import melnevex.lib.ookbeeme.service.audio.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audio.AudioCatalogListResponse;
import melnevex.lib.ookbeeme.service.audio.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audio.AudioLibraryItem;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.LibraryRequests;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.v3.utils.BaseLibraryUtils;

public class ObAudioUtil {

    /**
     * Codes passed to RequestOpenAudioBookListener.OnRequestFailState: 408 when the chapter
     * download-info request fails, 409 when the chapter catalog request that follows it fails.
     */
    public static final int ERROR_STATE_AUDIO_CHAPTER_DOWNLOAD_INFO = 408;
    public static final int ERROR_STATE_AUDIO_CHAPTER_CORE = 409;
    public static final int ERROR_STATE_STORAGE = 410;

    /**
     * Receives the result of requestOpenAudioBook: the assembled book, or one of the ERROR_STATE
     * codes when a request fails. Neither method is called when the open is cancelled through the
     * controller listener or when no spice manager is configured.
     */
    public static interface RequestOpenAudioBookListener {
        public void OnRequestSuccess(final ObAudioBook audioBook);
        public void OnRequestFailState(int errState);
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * at all the result is false rather than an exception.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Same as the three-argument form with the confirmation dialog turned on.
     */
    public static void openOffline(final int audioId,final Context context) {
        openOffline(audioId, context, true);
    }

    /**
     * Passes a no-op Runnable, so when no chapter is downloaded this form simply does nothing.
     */
    public static void openOffline(final int audioId,final Context context, final boolean showDialog) {
        openOffline(audioId, context, showDialog, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Chains two requests, file data then catalog, and hands both results to checkAudioRevision.
     * The method is synchronized on the class, but that only covers queueing the first request.
     * The callbacks run later, outside the lock. A cancelled controller stops the flow before the
     * first request and at the start of each callback, and requestListener is not called in that
     * case.
     */
    public static synchronized void requestOpenAudioBook(
                                                        final Context context,
                                                        final UserLibraryInfo userLibraryInfo,
                                                        final ObAudioControllerListener controllerListener,
                                                        final RequestOpenAudioBookListener requestListener){

        // With no application spice manager the method returns silently and requestListener is
        // never told.
        final SpiceManager spiceManager = MelnevexConfig.getInstance().getServiceConfig().getSpiceManagerApplication();
        if (spiceManager == null) {
            return ;
        }
        // The manager must be started before execute; it is started here on first use with the
        // caller's context.
        if(!spiceManager.isStarted()){
            spiceManager.start(context);
        }

        if (controllerListener != null && controllerListener.isCancelProcess()) {
            return;
        }
        final LibraryRequests audioService = new LibraryRequests();

        // The request is built from the current session's token, so a session must be signed in
        // before this is called.
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = audioService.getAudioDownload(UserManager.getInstance().getSession().getAccount().getToken(), userLibraryInfo.getAudioBookID(), 2);
        spiceManager.execute(request, new RequestListener<AudioAuthorResponse>() {
            @Override
            public void onRequestFailure(SpiceException retrofitError) {
                if (requestListener != null) {
                    requestListener.OnRequestFailState(ERROR_STATE_AUDIO_CHAPTER_DOWNLOAD_INFO);
                }
            }

            @Override
            public void onRequestSuccess(final AudioAuthorResponse audioChapterDownloadCore) {
                // Checked again after the response arrives, because the user may cancel while the
                // request is in flight.
                if (controllerListener != null && controllerListener.isCancelProcess()) {
                    return;
                }
                // The catalog request is sent only after the file-data request succeeded, so a 408
                // failure never leads to a 409.
                final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = audioService.getAudioChapters(UserManager.getInstance().getSession().getAccount().getToken(), userLibraryInfo.getAudioBookID(), 2);
                spiceManager.execute(request, new RequestListener<AudioCatalogListResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException retrofitError) {
                        if (requestListener != null) {
                            requestListener.OnRequestFailState(ERROR_STATE_AUDIO_CHAPTER_CORE);
                        }
                    }

                    @Override
                    public void onRequestSuccess(AudioCatalogListResponse audioChapterCore) {
                        if (controllerListener != null && controllerListener.isCancelProcess()) {
                            return;
                        }
                        // The same file-data list is read here and again below; both copies go to
                        // checkAudioRevision as its two AudioFileInfo list arguments.
                        List<AudioFileInfo> onlineChaptersDownloadInfos = audioChapterDownloadCore.getData().getList();

                        // An id of 0 is treated as a record not yet stored. Its title is filled
                        // from the library item only when empty, then the record is saved so
                        // checkAudioRevision's own lookup finds it.
                        ObAudioUserData ou = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), userLibraryInfo.getAudioBookID(), context);
                        if (ou.getId() == 0) {
                            if (TextUtils.isEmpty(ou.getTitle())) {
                                ou.parseAudioRetrieveLibraryInfo(userLibraryInfo.toAudioRetrieveLibraryInfo());
                            }
                            ou.save(context);
                        }

                        List<AudioFileInfo> onlineChapterDownloadDatas = audioChapterDownloadCore.getData().getList();
                        checkAudioRevision(context, userLibraryInfo, onlineChapterDownloadDatas, audioChapterCore, onlineChaptersDownloadInfos, requestListener);

                    }
                });
            }
        });

    }

    /**
     * Merges the two online lists into stored chapter records. When stored chapters exist, each of
     * the first min(stored, online) of them is matched to an online entry by chapter number and
     * updated in place. When none exist, one record is created per online entry, pairing file
     * entry i with catalog entry i. The catalog list must therefore be in the same order as the
     * file list and at least as long.
     */
    public static void updateAudioDatabase(Context context, UserLibraryInfo userLibraryInfo, AudioCatalogListResponse audioChapterCore, List<ObAudioChapterData> chapters, List<AudioFileInfo> onlineChapterDownloadDatas) {
        List<AudioChapterInfo> onlineAudioChapterInfos = audioChapterCore.getData().getList();
        if (chapters.size() > 0) {
            // Only the shorter length is walked. With 5 stored and 3 online chapters, only the
            // first 3 stored ones are examined; with an empty online list nothing is.
            int number = chapters.size() < onlineChapterDownloadDatas.size() ? chapters.size() : onlineChapterDownloadDatas.size();
            int j = 0;
            for (int i = 0; i < number; i++) {
                // Walks j cyclically through the online list until it finds the entry whose number
                // matches this local chapter; j carries over between iterations, so locals in the
                // same order as the online list need few steps. A local chapter number missing from
                // the online list is skipped after one full pass.
                int steps = 0;
                while (chapters.get(i).getChapter() != onlineChapterDownloadDatas.get(j).getNumber() && steps < onlineChapterDownloadDatas.size()) {
                    j++;
                    j = j % onlineChapterDownloadDatas.size();
                    steps++;
                }
                // After a full unsuccessful pass j has wrapped back to where it started. With
                // online numbers [1,2,3], j=1 and stored chapter 5, three steps leave j at 1
                // again, so this re-check is what separates a miss from a match.
                if (chapters.get(i).getChapter() != onlineChapterDownloadDatas.get(j).getNumber()) {
                    continue;
                }
                // The matched index j is also used in the catalog list, so the two online lists
                // must line up entry for entry.
                chapters.get(i).update(onlineChapterDownloadDatas.get(j), onlineAudioChapterInfos.get(j), context);
                chapters.get(i).save(context);
            }
        } else {
            // Looked up fresh so the new chapter records are tied to the stored user-data record
            // of the current user.
            ObAudioUserData ou = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), userLibraryInfo.getAudioBookID(), context);
            List<ObAudioChapterData> downloadChapterDatas = new ArrayList<>();
            for (int i = 0; i < onlineChapterDownloadDatas.size(); i++) {
                downloadChapterDatas.add(new ObAudioChapterData(ou, onlineChapterDownloadDatas.get(i), onlineAudioChapterInfos.get(i)));
                downloadChapterDatas.get(i).save(context);
            }
        }
    }

    /**
     * Opens a book built only from stored data. The Runnable runs instead when no stored chapter
     * is marked downloaded. Otherwise the book is assembled from every stored chapter, not only
     * the downloaded ones, and PlaybackActivity is started. The start either waits for the user to
     * accept a dialog or happens at once when showDialog is false. Showing the dialog needs a
     * Context that can host a window, such as an Activity.
     */
    public static void openOffline(final int audioId, final Context context, final boolean showDialog, final Runnable runnable) {
        final ObAudioUserData ou = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), audioId, context);
        final AudioLibraryItem li = ou.getAudioRetrieveLibraryInfo();
        final List<ObAudioChapterData> cdatas = ou.getChapters(context);
        boolean haveLocalCpt = false;
        for (ObAudioChapterData cpt : cdatas) {
            if (cpt.isDownloaded()) {
                haveLocalCpt = true;
                break;
            }
        }

        // The Runnable is the caller's fallback when nothing can be played offline.
        if (!haveLocalCpt) {
            runnable.run();
            return;
        }

        if (showDialog) {
            Log.d("Audio.Offline", "DIALOG OFFLINE");
            new AlertDialog.Builder(context).setMessage("Have a problem with internet accessibility, do you want to open in offline mode?")
                    .setTitle("Attention").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<ObAudioChapter> chapters = new ArrayList<ObAudioChapter>();
                            for (ObAudioChapterData cpt : cdatas) {
                                chapters.add(cpt.toObAudioChapter());
                            }
                            // Chapters are attached before the book is marked current, and both
                            // happen before the player activity starts, so the current book is
                            // complete when the player opens.
                            final ObAudioBook b = new ObAudioBook(li);
                            b.setChapters(chapters);
                            b.setAsCurrentBook();
                            dialog.dismiss();
                            Intent i = new Intent(context, PlaybackActivity.class);
                            context.startActivity(i);
                            Log.d("Audio.Offline", "OPEN OFFLINE");
                        }
                    }).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Log.d("Audio.Offline", "CANCEL OFFLINE");
                        }
                    }).create().show();
        } else {
            // Same steps as the dialog's Yes button, run immediately.
            List<ObAudioChapter> chapters = new ArrayList<ObAudioChapter>();
            for (ObAudioChapterData cpt : cdatas) {
                chapters.add(cpt.toObAudioChapter());
            }
            final ObAudioBook b = new ObAudioBook(li);
            b.setChapters(chapters);
            b.setAsCurrentBook();
            Intent i = new Intent(context, PlaybackActivity.class);
            context.startActivity(i);
            Log.d("Audio.Offline", "OPEN OFFLINE");
        }
    }

    /**
     * Shows progressDialog first, because download later opens the player only while that dialog
     * is still showing. If any stored chapter is downloaded, the player opens straight from stored
     * data. Otherwise getDownloadedAudio fetches the chapter lists. restoreBookIfIsRemove runs in
     * both branches, and in the fetch branch it runs right after the request is queued, not after
     * it completes.
     */
    @SuppressWarnings("unchecked")
    public static void openAudiobook(final Context context, final UserLibraryInfo libraryInfo, final ErrorHandlingSpiceManager spiceManager, final Dialog progressDialog) {
        progressDialog.show();

        final int audioId = libraryInfo.getAudioBookID();
        final ObAudioUserData ou = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), audioId, context);
        final AudioLibraryItem li = ou.getAudioRetrieveLibraryInfo();
        final List<ObAudioChapterData> chapters = ou.getChapters(context);
        boolean haveDownloaded = false;
        for (ObAudioChapterData cpt : chapters) {
            if (cpt.isDownloaded()) {
                haveDownloaded = true;
                break;
            }
        }

        if (haveDownloaded) {

            final List<ObAudioChapter> cdatas = new ArrayList<ObAudioChapter>();
            for (ObAudioChapterData cpt : chapters) {
                cdatas.add(cpt.toObAudioChapter());
            }
            final ObAudioBook b = new ObAudioBook(li);
            b.setChapters(cdatas);
            b.setAsCurrentBook();
            Intent i = new Intent(context, PlaybackActivity.class);
            context.startActivity(i);
        } else {
            getDownloadedAudio(context, audioId, libraryInfo, ou, spiceManager, progressDialog);
        }
        BaseLibraryUtils.getInstance().restoreBookIfIsRemove(String.valueOf(audioId));
    }

    /**
     * Same flow as the UserLibraryInfo overload, keyed by the link id. That id must be decimal
     * integer text, otherwise Integer.parseInt throws NumberFormatException.
     */
    @SuppressWarnings("unchecked")
    public static void openAudiobook(final Context context, final AudioBookInfo audioBookInfo, final ErrorHandlingSpiceManager spiceManager, final Dialog progressDialog) {
        progressDialog.show();

        final int audioId = Integer.parseInt(audioBookInfo.getLinkId());
        final ObAudioUserData ou = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), audioId, context);
        final AudioLibraryItem li = ou.getAudioRetrieveLibraryInfo();
        final List<ObAudioChapterData> chapters = ou.getChapters(context);
        boolean haveDownloaded = false;
        for (ObAudioChapterData cpt : chapters) {
            if (cpt.isDownloaded()) {
                haveDownloaded = true;
                break;
            }
        }

        if (haveDownloaded) {

            final List<ObAudioChapter> cdatas = new ArrayList<ObAudioChapter>();
            for (ObAudioChapterData cpt : chapters) {
                cdatas.add(cpt.toObAudioChapter());
            }
            final ObAudioBook b = new ObAudioBook(li);
            b.setChapters(cdatas);
            b.setAsCurrentBook();
            Intent i = new Intent(context, PlaybackActivity.class);
            context.startActivity(i);
        } else {
            getDownloadedAudio(context, audioId, audioBookInfo, ou, spiceManager, progressDialog);
        }
        BaseLibraryUtils.getInstance().restoreBookIfIsRemove(String.valueOf(audioId));
    }

    private static final int REQUEST_PLAYBACK = 100;

    /**
     * Shared request builder for both getDownloadedAudio overloads.
     */
    private static LibraryRequests SERVICE = new LibraryRequests();

    /**
     * Fetches file data and then the catalog, merges them into stored chapter records, and passes
     * a book built from the online lists to download. open_user is captured once. Each callback
     * returns early if the session is no longer registered or a different user is now signed in,
     * so a response meant for another user is dropped. Any request failure, or online lists of
     * unequal length, falls back to the offline prompt.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void getDownloadedAudio(final Context context, final int audioId, final UserLibraryInfo userLibraryInfo, final ObAudioUserData ou,
            final ErrorHandlingSpiceManager spiceManager, final Dialog loadingDialog) {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SERVICE.getAudioDownload(UserManager.getInstance().getSession().getAccount().getToken(), audioId, 2);
        final int open_user = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        // open_user was read just above, so at this point only an unregistered session makes this
        // return.
        if (!UserManager.getInstance().getSession().isRegistered() || open_user != UserManager.getInstance().getSession().getAccount().getProfile().getUserId()) {
            return;
        }
        // Request keys are built from user and audio id, for example user 42 and audio 7 give
        // "req_42_7" and "reqq_42_7". Each request is passed 300000 ms, which is five minutes.
        final String reqKey = "req_" + open_user + "_" + audioId;
        final String reqqKey = "reqq_" + open_user + "_" + audioId;
        spiceManager.execute(request, reqKey, 300000L, new RequestCallback<AudioAuthorResponse>() {
            @Override
            public void onRequestFail(ServiceError errr) {
                // A failed file-data request falls back to the offline prompt with its dialog.
                openOffline(audioId, context);
            }

            @Override
            public void onRequestSuccess(final AudioAuthorResponse core) {
                // Dropped if the user signed out or switched accounts while the request was
                // running.
                if (!UserManager.getInstance().getSession().isRegistered() || open_user != UserManager.getInstance().getSession().getAccount().getProfile().getUserId()) {
                    return;
                }

                final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestCore = SERVICE.getAudioChapters(UserManager.getInstance().getSession().getAccount().getToken(), audioId, 2);
                // Logs the count and, per entry, its number, URL and key.
                Log.d("Audio.Service.Downlaod", "Get Data : " + core.getData().getList().size());
                for (AudioFileInfo a : core.getData().getList()) {
                    Log.d("Audio.Service.Downlaod", " - " + a.getNumber() + " - " + a.getFileUrl() + " - " + a.getKey());
                }
                spiceManager.execute(requestCore, reqqKey, 300000L, new RequestCallback<AudioCatalogListResponse>() {
                    @Override
                    public void onRequestFail(ServiceError errr) {
                        openOffline(audioId, context);
                    }

                    @Override
                    public void onRequestSuccess(AudioCatalogListResponse w1) {
                        if (!UserManager.getInstance().getSession().isRegistered() || open_user != UserManager.getInstance().getSession().getAccount().getProfile().getUserId()) {
                            return;
                        }
                        List<AudioFileInfo> onlineChapterDownloadDatas = core.getData().getList();
                        List<AudioChapterInfo> onlineAudioChapterInfos = w1.getData().getList();
                        ObAudioUserData userData = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), audioId, context);

                        // Saved first so the stored record exists before chapter records are
                        // created for it.
                        if (userData.getId() == 0) {
                            userData.save(context);
                        }
                        List<ObAudioChapterData> chapters = userData.getChapters(context);

                        // The merge below pairs file and catalog entries by index, so lists of
                        // different length abort to the offline prompt instead.
                        if (onlineChapterDownloadDatas.size() != onlineAudioChapterInfos.size()) {
                            openOffline(audioId, context);
                            return;
                        }

                        // Identical merge to updateAudioDatabase.
                        if (chapters.size() > 0) {
                            int number = chapters.size() < onlineChapterDownloadDatas.size() ? chapters.size() : onlineChapterDownloadDatas.size();
                            int j = 0;
                            for (int i = 0; i < number; i++) {
                                // Same cyclic search as in updateAudioDatabase: a local chapter
                                // number missing from the online list is skipped after one full
                                // pass.
                                int steps = 0;
                                while (chapters.get(i).getChapter() != onlineChapterDownloadDatas.get(j).getNumber() && steps < onlineChapterDownloadDatas.size()) {
                                    j++;
                                    j = j % onlineChapterDownloadDatas.size();
                                    steps++;
                                }
                                if (chapters.get(i).getChapter() != onlineChapterDownloadDatas.get(j).getNumber()) {
                                    continue;
                                }
                                chapters.get(i).update(onlineChapterDownloadDatas.get(j), onlineAudioChapterInfos.get(j), context);
                                chapters.get(i).save(context);
                            }
                        } else {
                            List<ObAudioChapterData> downloadChapterDatas = new ArrayList<ObAudioChapterData>();
                            for (int i = 0; i < onlineChapterDownloadDatas.size(); i++) {
                                downloadChapterDatas.add(new ObAudioChapterData(userData, onlineChapterDownloadDatas.get(i), onlineAudioChapterInfos.get(i)));
                                downloadChapterDatas.get(i).save(context);
                            }
                        }

                        // The book is built from the online lists, not from the merged stored
                        // records. An empty narrator is replaced by the stored one; getNarrator()
                        // is compared to "" directly, so it must not return null here.
                        ObAudioBook audioBook = new ObAudioBook(userLibraryInfo.toAudioRetrieveLibraryInfo());
                        audioBook.setChapters(core.getData().getList(), w1.getData().getList());
                        if (ou.getNarrator() != null && audioBook.getNarrator().equals("")) {
                            audioBook.setNarrator(ou.getNarrator());
                        }

                        // The stored chapter number is turned into an index by subtracting 1, so
                        // last seen chapter 3 gives 2. With no record the index stays 0.
                        ObAudioLastseen lastseen = ObAudioLastseen.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), audioId, context);
                        int startIndex = 0;
                        if (lastseen != null) {
                            startIndex = lastseen.getChapter() - 1;
                        }
                        Log.d("Audio.Download", "Download from lastseen at " + startIndex);
                        download(context, startIndex, audioBook, loadingDialog);
                    }
                });

            }
        });
    }

    /**
     * Same flow as the UserLibraryInfo overload; only the source of the book's metadata differs.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void getDownloadedAudio(final Context context, final int audioId, final AudioBookInfo obAudioBookInfo, final ObAudioUserData ou,
            final ErrorHandlingSpiceManager spiceManager, final Dialog loadingDialog) {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = SERVICE.getAudioDownload(UserManager.getInstance().getSession().getAccount().getToken(), audioId, 2);
        final int open_user = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        if (!UserManager.getInstance().getSession().isRegistered() || open_user != UserManager.getInstance().getSession().getAccount().getProfile().getUserId()) {
            return;
        }
        final String reqKey = "req_" + open_user + "_" + audioId;
        final String reqqKey = "reqq_" + open_user + "_" + audioId;
        spiceManager.execute(request, reqKey, 300000L, new RequestCallback<AudioAuthorResponse>() {
            @Override
            public void onRequestFail(ServiceError errr) {
                openOffline(audioId, context);
            }

            @Override
            public void onRequestSuccess(final AudioAuthorResponse core) {
                if (!UserManager.getInstance().getSession().isRegistered() || open_user != UserManager.getInstance().getSession().getAccount().getProfile().getUserId()) {
                    return;
                }

                final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestCore = SERVICE.getAudioChapters(UserManager.getInstance().getSession().getAccount().getToken(), audioId, 2);
                Log.d("Audio.Service.Downlaod", "Get Data : " + core.getData().getList().size());
                for (AudioFileInfo a : core.getData().getList()) {
                    Log.d("Audio.Service.Downlaod", " - " + a.getNumber() + " - " + a.getFileUrl() + " - " + a.getKey());
                }
                spiceManager.execute(requestCore, reqqKey, 300000L, new RequestCallback<AudioCatalogListResponse>() {
                    @Override
                    public void onRequestFail(ServiceError errr) {
                        openOffline(audioId, context);
                    }

                    @Override
                    public void onRequestSuccess(AudioCatalogListResponse w1) {
                        if (!UserManager.getInstance().getSession().isRegistered() || open_user != UserManager.getInstance().getSession().getAccount().getProfile().getUserId()) {
                            return;
                        }
                        List<AudioFileInfo> onlineChapterDownloadDatas = core.getData().getList();
                        List<AudioChapterInfo> onlineAudioChapterInfos = w1.getData().getList();
                        ObAudioUserData userData = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), audioId, context);

                        if (userData.getId() == 0) {
                            userData.save(context);
                        }
                        List<ObAudioChapterData> chapters = userData.getChapters(context);

                        // Unequal lists cannot be paired by index, so the offline prompt is used.
                        if (onlineChapterDownloadDatas.size() != onlineAudioChapterInfos.size()) {
                            openOffline(audioId, context);
                            return;
                        }

                        if (chapters.size() > 0) {
                            int number = chapters.size() < onlineChapterDownloadDatas.size() ? chapters.size() : onlineChapterDownloadDatas.size();
                            int j = 0;
                            for (int i = 0; i < number; i++) {
                                // Skips a local chapter whose number is missing from the online
                                // list.
                                int steps = 0;
                                while (chapters.get(i).getChapter() != onlineChapterDownloadDatas.get(j).getNumber() && steps < onlineChapterDownloadDatas.size()) {
                                    j++;
                                    j = j % onlineChapterDownloadDatas.size();
                                    steps++;
                                }
                                if (chapters.get(i).getChapter() != onlineChapterDownloadDatas.get(j).getNumber()) {
                                    continue;
                                }
                                chapters.get(i).update(onlineChapterDownloadDatas.get(j), onlineAudioChapterInfos.get(j), context);
                                chapters.get(i).save(context);
                            }
                        } else {
                            List<ObAudioChapterData> downloadChapterDatas = new ArrayList<ObAudioChapterData>();
                            for (int i = 0; i < onlineChapterDownloadDatas.size(); i++) {
                                downloadChapterDatas.add(new ObAudioChapterData(userData, onlineChapterDownloadDatas.get(i), onlineAudioChapterInfos.get(i)));
                                downloadChapterDatas.get(i).save(context);
                            }
                        }

                        // Metadata comes from the AudioBookInfo passed in rather than from a
                        // library item.
                        ObAudioBook audioBook = new ObAudioBook(obAudioBookInfo);
                        audioBook.setChapters(core.getData().getList(), w1.getData().getList());
                        if (ou.getNarrator() != null && audioBook.getNarrator().equals("")) {
                            audioBook.setNarrator(ou.getNarrator());
                        }

                        // Chapter 3 gives index 2; no record gives 0.
                        ObAudioLastseen lastseen = ObAudioLastseen.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), audioId, context);
                        int startIndex = 0;
                        if (lastseen != null) {
                            startIndex = lastseen.getChapter() - 1;
                        }
                        Log.d("Audio.Download", "Download from lastseen at " + startIndex);
                        download(context, startIndex, audioBook, loadingDialog);
                    }
                });

            }
        });
    }

    /**
     * Does nothing for an unregistered session. Otherwise it marks the book current and starts
     * PlaybackActivity only if the loading dialog is still up.
     */
    private static void download(final Context context, final int startIndex, final ObAudioBook audioBook, final Dialog loadingDialog) {
        if (!UserManager.getInstance().getSession().isRegistered()) {
            return;
        }
        // The book becomes current even when the dialog check below then stops the player from
        // opening.
        audioBook.setAsCurrentBook();
        try {

            // The player is only opened while the loading dialog is still showing.
            if (!loadingDialog.isShowing()) {
                return;
            }
        } catch (Exception e) {
        }
        // Also reached when isShowing throws, because that exception is swallowed above.
        Intent i = new Intent(context, PlaybackActivity.class);
        context.startActivity(i);
    }

    /**
     * Deletes only the plain files directly inside f; subdirectories and everything in them stay.
     * A null, missing or non-directory f is a no-op, and a file that fails to delete is passed
     * over silently.
     */
    public static void clearFolder(File f) {
        if (f == null || !f.exists() || !f.isDirectory()) {
            return;
        }

        File[] fileList = f.listFiles();
        for (File f1 : fileList) {
            if (f1.isDirectory()) {
                continue;
            }

            f1.delete();
        }
    }

    /**
     * Despite its name it creates directories. It recurses up to the first existing ancestor, then
     * calls mkdir on each level back down, so the given path itself ends up as a directory. The
     * path's ancestors must reach an existing directory, otherwise getParentFile() returns null
     * and the call throws.
     */
    private static void createFile(File file) {
        if (!file.getParentFile().exists()) {
            createFile(file.getParentFile());
        }
        try {
            file.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts by chapter number ascending into new lists; the input is left unchanged, and a list of
     * size 0 or 1 is returned as is. Elements equal to the pivot go left. Example: [3,1,2] takes
     * pivot index ceil(3/2)=2, value 2, so left is [1], right is [3], and the result is [1,2,3].
     */
    public static List<ObAudioChapterData> quicksort(List<ObAudioChapterData> chapters) {
        if (chapters.size() <= 1) {
            return chapters;
        }
        // ceil(n/2) stays below n for every n of 2 or more (n=2 gives 1, n=4 gives 2), so the
        // index is always valid.
        int pivot = (int) Math.ceil(chapters.size() / (double) 2);
        ObAudioChapterData p = chapters.get(pivot);
        List<ObAudioChapterData> left = new ArrayList<ObAudioChapterData>();
        List<ObAudioChapterData> right = new ArrayList<ObAudioChapterData>();
        int i = 0;
        for (i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapter() <= p.getChapter()) {
                // The pivot itself also satisfies the <= test and is skipped here, since
                // concatenate adds it back once between the two halves.
                if (i == pivot) {
                    continue;
                }
                left.add(chapters.get(i));
            } else {
                right.add(chapters.get(i));
            }
        }
        return concatenate(quicksort(left), p, quicksort(right));
    }

    /**
     * Builds a new list of left half, pivot, right half, in that order.
     */
    private static List<ObAudioChapterData> concatenate(List<ObAudioChapterData> chapters1, ObAudioChapterData pivot, List<ObAudioChapterData> chapters2) {
        List<ObAudioChapterData> result = new ArrayList<ObAudioChapterData>();
        for (int i = 0; i < chapters1.size(); i++) {
            result.add(chapters1.get(i));
        }
        result.add(pivot);
        for (int i = 0; i < chapters2.size(); i++) {
            result.add(chapters2.get(i));
        }
        return result;
    }

    /**
     * canUpdated ends true only when no chapters are stored, or when the counts match and every
     * online entry has a stored chapter of the same number and revision. Then the merge and the
     * listener call happen on the caller's thread. Otherwise a background thread reconciles first.
     * Example: stored chapter 1 at revision 2 and chapter 2 at revision 3, against online
     * revisions 2 and 4, gives false.
     */
    public static synchronized void checkAudioRevision(final Context context, final UserLibraryInfo userLibraryInfo, final List<AudioFileInfo> onlineChaptersDownloadInfos, final AudioCatalogListResponse audioChapterCore, final List<AudioFileInfo> onlineChapterDownloadDatas, final RequestOpenAudioBookListener requestListener) {

        final ObAudioUserData ou = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), userLibraryInfo.getAudioBookID(), context);

        final List<ObAudioChapterData> chapters = ou.getChapters(context);
        boolean canUpdated = true;

        // With nothing stored there is nothing to reconcile; updateAudioDatabase then creates
        // every record.
        if(chapters.size() == 0){
            canUpdated = true;
        } else if(onlineChaptersDownloadInfos.size() == chapters.size()){
            for (int i=0; i<onlineChaptersDownloadInfos.size(); i++){

                AudioFileInfo onlineChapterDownloadData = onlineChaptersDownloadInfos.get(i);
                boolean hasRevisionChapters = false;

                // Stops at the first stored chapter with a matching number, or as soon as a
                // revision differs.
                for (ObAudioChapterData chapter : chapters){
                    if (chapter.getChapter() == onlineChapterDownloadData.getNumber()){
                        hasRevisionChapters = true;

                        if (chapter.getRevision() != onlineChapterDownloadData.getContentRevision()){
                            canUpdated = false;
                        }

                    }

                    if (hasRevisionChapters || !canUpdated){
                        break;
                    }
                }

                // An online chapter number with no stored counterpart forces reconciliation and
                // ends the scan.
                if(!hasRevisionChapters){
                    canUpdated = false;
                    break;
                }

            }

        }else {
            canUpdated = false;
        }

        if(!canUpdated) {
            // The Runnable runs on a new thread, so the thread-priority change below applies only
            // to that thread; the listener is called back on the main thread.
            new Thread((new Runnable() {
                @Override
                public void run() {
                    if(ou == null || userLibraryInfo == null){
                        return;
                    }
                    // Each stored chapter whose revision differs from the online entry of the same
                    // number has its usage info cleared and is moved to the new revision.
                    for (ObAudioChapterData chapter : chapters){

                        for(AudioFileInfo onlineChapterDownloadData : onlineChaptersDownloadInfos){
                            if (chapter.getChapter() == onlineChapterDownloadData.getNumber()){
                                if (chapter.getRevision() != onlineChapterDownloadData.getContentRevision()){
                                    BaseLibraryUtils.getInstance().deleteAndCleanIssueInfo(new UsageItemAudioChapterInfoAdapter(chapter), false);
                                    chapter.updateToNewRevision(context);

                                }
                            }
                        }

                    }

                    // Records the library item's current revision as its old revision once the
                    // chapters have been handled.
                    ObAudioUtil.updateToNewRevision(userLibraryInfo, context);

                    // Lowered only from here on, so the revision loop above runs at the thread's
                    // starting priority.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    List<AudioChapterInfo> onlineAudioChapterInfos = audioChapterCore.getData().getList();

                    for (int i=0;i < onlineAudioChapterInfos.size(); i++){
                        AudioChapterInfo onlineAudioChapterInfo = onlineAudioChapterInfos.get(i);
                        boolean hasRevisionChapters = false;

                        for (ObAudioChapterData chapter : chapters){
                            if (chapter.getChapter() == onlineAudioChapterInfo.getNumber()){
                                hasRevisionChapters = true;
                            }

                            if (hasRevisionChapters){
                                break;
                            }
                        }

                        // A catalog entry with no stored chapter of its number gets a new record
                        // inserted at the same index, built from file entry i and catalog entry i.
                        // For example, stored [1,3] against online [1,2,3] inserts chapter 2 at
                        // index 1, giving [1,2,3]. The size check keeps i inside the file-data
                        // list.
                        if(!hasRevisionChapters && i < onlineChapterDownloadDatas.size()){
                            ObAudioChapterData downloadChapterDatas = new ObAudioChapterData(ou,onlineChapterDownloadDatas.get(i),onlineAudioChapterInfos.get(i));
                            chapters.add(i, downloadChapterDatas);
                            chapters.get(i).save(context);
                        }

                    }

                    // Delete local chapters that are no longer listed online
                    if(chapters.size() > onlineAudioChapterInfos.size() ){
                        // Compares stored and online numbers index by index. A mismatch, or an
                        // index past the online list, deletes the stored chapter's usage info and
                        // record; i-- then re-examines the element that shifted down. For example,
                        // stored [1,2,5,3] against online [1,2,3] deletes 5 at index 2, then keeps
                        // 3, which now sits at index 2.
                        for (int i=0; i < chapters.size(); i++) {

                            boolean isCanDeleted = false;

                            if (i >= onlineAudioChapterInfos.size()) {
                                isCanDeleted = true;
                            } else if (onlineAudioChapterInfos.get(i).getNumber() != chapters.get(i).getChapter()) {
                                isCanDeleted = true;
                            }

                            if (isCanDeleted) {
                                BaseLibraryUtils.getInstance().deleteAndCleanIssueInfo(new UsageItemAudioChapterInfoAdapter(chapters.get(i)), false);
                                chapters.get(i).delete(context);
                                chapters.remove(i);
                                i--;
                            }
                        }
                    }


                    // Save state
                    updateAudioDatabase(context, userLibraryInfo, audioChapterCore, chapters, onlineChapterDownloadDatas);

                    // The book handed back is built from the online lists, not from the reconciled
                    // stored records.
                    final ObAudioBook audioBook = new ObAudioBook(userLibraryInfo.toAudioRetrieveLibraryInfo(), onlineChaptersDownloadInfos , audioChapterCore.getData().getList());

                    if (requestListener != null) {
                        // Posted to the main looper so the listener runs on the UI thread, as it
                        // does in the synchronous branch below.
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                requestListener.OnRequestSuccess(audioBook);
                            }
                        });
                    }

                }
            })).start();
        } else {
            // No reconciliation is needed, so the merge runs and the listener is called directly
            // on the caller's thread.
            updateAudioDatabase(context, userLibraryInfo, audioChapterCore, chapters, onlineChapterDownloadDatas);

            final ObAudioBook audioBook = new ObAudioBook(userLibraryInfo.toAudioRetrieveLibraryInfo(), onlineChaptersDownloadInfos, audioChapterCore.getData().getList());

            if (requestListener != null) {
                requestListener.OnRequestSuccess(audioBook);
            }

        }
    }

    /**
     * Acts only on UserLibraryInfo items; any other IssueItem is ignored. It copies the current
     * content revision into the old-revision field and saves the item under the current account's
     * user id. It shares the class lock with requestOpenAudioBook and checkAudioRevision.
     */
    public static synchronized void updateToNewRevision(IssueItem issueItem, Context context){
        if(issueItem instanceof UserLibraryInfo){
            UserLibraryInfo ul = (UserLibraryInfo)issueItem;
            ul.setOldContentRevision(ul.getContentRevision());
            ul.saveToDatabase(context, UserManager.getInstance().getSession().getAccount().getUserId());
        }
    }
}
