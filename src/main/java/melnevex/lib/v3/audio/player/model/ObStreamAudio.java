/*
 * Manages one chapter's audio as an encrypted file fetched from a URL into a per-book directory,
 * plus a separate output file. Progress comes from the shared ObAudioDownloader singleton and a
 * per-instance ObAudioCrypto, and is fanned out to registered ObStreamAudioListener objects. The
 * constructors resolve paths, create both files and wire up the crypto. downloadAndDecode then
 * either reports an already decrypted file or runs considerRevision, which picks a download path
 * from stored revision data. A finished download is checked against the expected total size and
 * retried, and revision prompts reach the UI through HaveToUpdateRevisionListener callbacks.
 */
package melnevex.lib.v3.audio.player.model;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioChapter;
import melnevex.lib.v3.audio.ObAudioCrypto;
import melnevex.lib.v3.audio.ObAudioCryptoListener;
import melnevex.lib.v3.audio.ObAudioDownloadListener;
import melnevex.lib.v3.audio.ObAudioDownloader;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.info.AudioInfo;
import melnevex.lib.v3.utils.BaseLibraryUtils;

import org.apache.commons.io.FileUtils;

@TargetApi(16)
public class ObStreamAudio extends ObAudio {

    /**
     * Counts as complete once the encrypted file holds at least mTotal bytes, so a file larger
     * than expected also passes.
     */
    public boolean isDownloaded() {
        return mEncryptFile.length() >= mTotal;
    }

    /**
     * These delegate to the shared downloader singleton, so they describe whatever audio it is
     * currently handling, which need not be this instance.
     */
    public int getDownloadPercent() {
        return mDownloader.getDownloadPercent();
    }

    public ObStreamAudio getCurrentDownloadObStreamAudio() {
        return mDownloader.getCurrentDownloadObStreamAudio();
    }

    public boolean isDownloading() {
        return mDownloader.isDownloading();
    }

    public void cancelDownload() {

    }

    /**
     * Only signals the crypto to stop; no listeners are detached here.
     */
    public void cancelDecrypt() {
        mCrypto.shouldStop();
    }

    /**
     * Receives a Runnable that either shows a confirmation dialog on the stored playback activity
     * or applies the revision update directly; the listener decides when to run it.
     */
    public interface HaveToUpdateRevisionListener {
        void onHaveToUpdateRevision(Runnable updateRevision);
    }


    protected ObAudioCrypto mCrypto;
    private ObAudioChapter mChapter;

    protected HttpURLConnection mConnection;
    protected AudioInfo mAudioInfo;
    protected SecretKeySpec mKey;
    protected FileInputStream mEncryptFileInputStream;
    protected FileOutputStream mEncryptFileOutputStream;
    protected FileOutputStream mFileOutputStream;
    protected Cipher mCipher;
    protected String mKeyString;
    protected InputStream mInputStream;

    protected ObAudioDownloader mDownloader;
    protected byte[] mBuffer;
    protected int mBufferSize = 1024;

    private int errorDownloadCount = 0;

    /**
     * Becomes the downloader's current-play listener in considerRevision,
     * resumeDownloadCurrentPlay and setCurrentPlayListener.
     */
    protected ObAudioDownloadListener download_listener = new ObAudioDownloadListener() {
        @Override
        public void onDownloaded(ObAudioDownloader downloader) {
            File encryptFile = getEncryptFile();
            // Exact size match is required: with a total of 5,000,000 and a file of 4,999,000
            // bytes, the file is deleted and fetched again instead of reporting completion.
            if (getTotal() == encryptFile.length()) {
                notifyDownload();
            } else {
                deleteAndReDownloadErrorFile();
            }
        }

        @Override
        public void onDownloadChunk(ObAudioDownloader downloader) {
            notifyDownloadChunk(downloader.getCurrentDownloadObStreamAudio(), downloader.getDownloadPercent());
        }

        @Override
        public void onDownloadError(ObAudioDownloader downloader, int error_code) {
            // Detaches itself and halts decryption, so later downloader events no longer reach
            // this audio until the listener is registered again.
            ObStreamAudio.this.mDownloader.removeDownloadListener(this);
            ObStreamAudio.this.mCrypto.shouldStop();
            notifyDownloadError(error_code);
        }

        @Override
        public void onStop(ObAudioDownloader downloader) {

        }

        @Override
        public void onNoConnection(ObAudioDownloader downloader) {
            notifyNoConnection();
        }
    };

    /**
     * Shared listener instance that removes itself on finish or error; it must not be added twice
     * or every crypto event would be delivered twice.
     */
    protected ObAudioCryptoListener cryptoListener = new ObAudioCryptoListener() {
        @Override
        public void onFinished() {
            ObStreamAudio.this.mCrypto.removeListener(this);
            notifyDecrypted();
            notifyFinish();
        }

        @Override
        public void onError() {
            ObStreamAudio.this.mCrypto.shouldStop();
            ObStreamAudio.this.mCrypto.removeListener(this);
            notifyDecryptedError();
        }

        @Override
        public void onDecryptChunk(byte[] data) {
            notifyDecryptedChunk(data);
        }

        @Override
        public void onStop() {

        }
    };
    protected boolean mAvailable = false;
    protected boolean mDownloaded = false;
    protected boolean mDownloading = true;
    protected boolean mEncrypted = true;
    /**
     * Default cipher transformation, replaced only when the constructor receives a non-null
     * algorithm.
     */
    protected String mAlgorithm = "AES/ECB/NoPadding";

    protected String mKey1;
    protected String mKey2;
    private int mAudioBookID;

    private int mBlockSize = 256;
    private int mMaxBlockSize = 1024;
    private int mMinBlockSize = 16;
    /**
     * Sized at twice mBufferSize, so 2048 bytes with the default of 1024.
     */
    protected byte[] mDecyptBuffer = new byte[mBufferSize * 2];
    protected long mDecryptCursor = 0;
    protected long mEncryptCursor = 0;
    protected long mEncryptCursorFollow = 0;

    protected boolean isDecrypting = false;
    protected URL mUrl;
    protected ArrayList<ObStreamAudioListener> mListeners = new ArrayList<ObStreamAudioListener>();
    protected ArrayList<HaveToUpdateRevisionListener> haveToUpdateRevisionListeners = new ArrayList<HaveToUpdateRevisionListener>();

    private Activity mPlaybackActivity;

    /**
     * Any exception is printed and swallowed. Because mAvailable is set only after the files are
     * created, a failure leaves mAvailable false and may leave mDownloader and mCrypto null.
     */
    public ObStreamAudio(int audioId, String url, String filePath, String title, String subtitle, String algorithm, boolean encrypted, long total, long duration, String key1, String key2) {
        super();
        try {
            mUrl = new URL(url);
            mFile = new File(filePath);
            // An id of -1 means the current book's id; it has to be set before getDirEncryptFile,
            // which keys the directory on it.
            mAudioBookID = audioId == -1 ? ObAudioBook.getCurrentBook().getAudioId() : audioId;
            mEncryptFile = getDirEncryptFile();
            if (!mEncryptFile.exists())
                mEncryptFile.mkdirs();
            // The encrypted copy takes the same file name as mFile but lives in the per-book
            // directory.
            mEncryptFile = new File(mEncryptFile, mFile.getName());
            if (!mEncryptFile.exists())
                mEncryptFile.createNewFile();
            mFile.createNewFile();

            mTitle = title;
            mSubTitle = subtitle;
            mEncrypted = encrypted;
            mDuration = duration;
            if (algorithm != null)
                mAlgorithm = algorithm;
            mAvailable = true;
            mTotal = total;
            mKey1 = key1;
            mKey2 = key2;

            mDownloader = ObAudioDownloader.getInstance();
            // The crypto receives both files and this instance, so both must exist before this
            // point.
            mCrypto = new ObAudioCrypto(mKey1, mKey2, mFile, mEncryptFile, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * errorDownloadCount counts deletions. Three size mismatches cause three re-downloads; the
     * fourth logs a key/value pair to Crashlytics, resets the counter and returns without
     * downloading, so a further mismatch starts a new cycle of three.
     */
    public void deleteAndReDownloadErrorFile() {
        File encryptFile = getEncryptFile();
        if (errorDownloadCount >= 3) {
            Crashlytics.setString("AudioBookID : " + getAudioBookID() +
                            " / Title : " + getTitle() +
                            " / SubTitle : " + getSubTitle() +
                            " / File Name : " + getEncryptFile().getName(),
                    "Download Status : This file is downloaded but go delete and re download for 3 times, because file total(from server) not equal file total(downloaded file).");
            errorDownloadCount = 0;
            return;
        }
        try {
            if (encryptFile.exists())
                encryptFile.delete();
            // Any exception from deletion or restart is ignored, so the retry silently does not
            // happen.
            errorDownloadCount += 1;
            startDownload();
        } catch (Exception e) {

        }
    }

    public int getAudioBookID() {
        return mAudioBookID;
    }

    public ObAudioCrypto getObAudioCrypto() {
        return mCrypto;
    }

    public void addListener(ObStreamAudioListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ObStreamAudioListener listener) {
        mListeners.remove(listener);
    }

    public void notifyStart() {
        for (ObStreamAudioListener listener : mListeners)
            listener.onStart();
    }

    public void notifyHaveToUpdateRevision(Runnable runnable) {
        for (HaveToUpdateRevisionListener listener : haveToUpdateRevisionListeners)
            listener.onHaveToUpdateRevision(runnable);
    }

    /**
     * Only the most recent activity is kept; the revision dialog is shown on it.
     */
    public void addHaveToUpdateRevisionListener(HaveToUpdateRevisionListener listener, Activity activity) {
        haveToUpdateRevisionListeners.add(listener);
        mPlaybackActivity = activity;
    }

    /**
     * Opens a new stream over the encrypted file on every call and returns null if the file is
     * missing; the caller must close it.
     */
    public InputStream genarateCipther() {
        File f = getEncryptFile();
        Log.d("dd", "f" + f.length());
        try {
            return new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void notifyDownload() {
        for (ObStreamAudioListener listener : mListeners)
            listener.onDownloaded();
    }


    public void notifyNoConnection() {
        for (ObStreamAudioListener listener : mListeners)
            listener.onNoConnection();
    }

    public void notifyDownloadChunk(ObStreamAudio obadudio, int percent) {
        for (ObStreamAudioListener listener : mListeners)
            listener.onDownloadChunk(obadudio, percent);
    }

    public void notifyDownloadError(int error_code) {
        for (ObStreamAudioListener listener : mListeners)
            listener.onDownloadError(error_code);
    }

    public void notifyDecrypted() {
        for (ObStreamAudioListener listener : mListeners)
            listener.onDecrypted();
    }

    public void notifyDecryptedChunk(byte[] chunk) {
        for (ObStreamAudioListener listener : mListeners)
            listener.onDecryptChunk(chunk);
    }

    public void notifyDecryptedError() {
        for (ObStreamAudioListener listener : mListeners)
            listener.onDecryptError();
    }

    /**
     * Fires the same onStart callback as notifyStart.
     */
    public void notifyDownloadStart() {
        for (ObStreamAudioListener listener : mListeners)
            listener.onStart();
    }

    public void notifyFinish() {
        for (ObStreamAudioListener listener : mListeners)
            listener.onFinish();
    }

    @Override
    public boolean isAvailable() {
        return mAvailable;
    }

    public ObStreamAudio(int audioId, ObAudioChapter chapter, Context context) {
        // The local file name is the last URL path segment with any query removed:
        // "a/b/ch1.mp3?sig=x" gives "ch1.mp3" in the app-private "obaudio" directory. The subtitle
        // becomes e.g. "Chapter3" with no space, and the audio is always treated as encrypted with
        // the default algorithm.
        this(audioId, chapter.getFileUrl(), context.getDir("obaudio", Context.MODE_PRIVATE).getAbsolutePath() + "/" + chapter.getFileUrl().split("/")[chapter.getFileUrl().split("/").length - 1].split("\\?")[0], chapter.getTitle(), "Chapter" + chapter.getNumber(), null, true, chapter.getFileSize(), chapter.getDuration(), chapter.getKey(), ObAudioChapter.K2);
        mChapter = chapter;
    }

    public ObStreamAudio(ObAudioChapter chapter, Context context) {
        // Same as the constructor above, but passes -1 so the current book's id is used.
        this(-1, chapter.getFileUrl(), context.getDir("obaudio", Context.MODE_PRIVATE).getAbsolutePath() + "/" + chapter.getFileUrl().split("/")[chapter.getFileUrl().split("/").length - 1].split("\\?")[0], chapter.getTitle(), "Chapter" + chapter.getNumber(), null, true, chapter.getFileSize(), chapter.getDuration(), chapter.getKey(), ObAudioChapter.K2);
        mChapter = chapter;
    }

    /**
     * Leaves every field unset, including mDownloader and mCrypto.
     */
    public ObStreamAudio() {
    }

    public URL getFileURL() {
        return mUrl;
    }

    /**
     * If the package audio directory holds fewer bytes than the matching folder under primary
     * storage, the latter is copied over it. Copy failures are ignored, and the package directory
     * is returned either way.
     */
    private File getDirEncryptFile() {
        File packageFiles = LibraryFiles.getAudioDirectory("" + mAudioBookID);
        File oldFiles = new File(StorageManager.getPrimaryDir() + "/obaudio/" + mAudioBookID);
        try {
            if (BaseLibraryUtils.getInstance().folderSize(packageFiles) < BaseLibraryUtils.getInstance().folderSize(oldFiles)) {
                FileUtils.copyDirectory(oldFiles, LibraryFiles.getAudioDirectory("" + mAudioBookID));
            }
        } catch (Exception e) {
        }
        return LibraryFiles.getAudioDirectory("" + mAudioBookID);
    }

    /**
     * Recursively sums file lengths, returning 0 for a directory that does not exist.
     */
    private long dirSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    /**
     * An already decrypted file is reported straight away without touching the downloader.
     * Otherwise considerRevision runs with decryption enabled, and all exceptions are swallowed.
     */
    public void downloadAndDecode(Context context) {
        try {
            notifyStart();
            if (mCrypto.isFinishedDecrypt()) {
                notifyDecrypted();
                notifyFinish();
            } else {
                considerRevision(context, true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Needs mChapter, which only the chapter constructors set, a current book and a signed-in
     * session. The crypto listener is registered before the early return, so with no chapter data
     * decryption listeners stay attached but the downloader is never set up.
     */
    private void considerRevision(final Context context, final boolean checkDecrypt) {
        mCrypto.addListener(cryptoListener);
        int bookId = ObAudioBook.getCurrentBook().getAudioId();
        int chapterNo = mChapter.getNumber();
        ObAudioUserData userData = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getToken().getUserId(), bookId, context);
        ObAudioChapterData chapterData = userData.getChapterFromNumber(chapterNo, context);

        if (chapterData == null) return;

        mDownloader.setCurrentPlayListener(download_listener);
        mDownloader.setup(mUrl, this);
        // Normal download happens when the revisions match, or when there is no old revision and
        // the local encrypted size equals the recorded size.
        if (chapterData.getOldRevision() == chapterData.getRevision() || (chapterData.getOldRevision() == 0 && chapterData.getFileSize() == mDownloader.getEncryptFile().length())) {
            chapterData.updateToNewRevision(context);
            mDownloader.download();
            if (checkDecrypt) {
                mCrypto.decryptFile();
            }
        } else if (chapterData.getOldRevision() != chapterData.getRevision() && mDownloader.getEncryptFile() != null && mDownloader.getEncryptFile().length() < chapterData.getFileSize()) {
            chapterData.updateToNewRevision(context);
            mDownloader.download(false);
            if (checkDecrypt) {
                mCrypto.decryptFile();
            }
        } else {
            openNewRevisionDialog(context);
            if (checkDecrypt) {
                mCrypto.decryptFile();
            }
        }
    }

    public void resumeDownloadCurrentPlay() {
        mDownloader.setCurrentPlayListener(download_listener);
        mDownloader.setup(mUrl, this);
        // Removing before adding keeps the shared cryptoListener registered exactly once.
        mCrypto.removeListener(cryptoListener);
        mCrypto.addListener(cryptoListener);
        mCrypto.decryptFile();
        mDownloader.download();
    }

    public void resumeDownload() {
        mDownloader.download();
    }


    /**
     * Neither sets the current-play listener nor notifies listeners; it relies on whatever
     * listener the downloader already holds.
     */
    public void startDownload() {
        Log.d("snuxker", "startDownloadAudio " + " without notify");
        mDownloader.setup(mUrl, this);
        mDownloader.download();
    }

    public void setCurrentPlayListener() {
        mDownloader.setCurrentPlayListener(download_listener);
    }

    /**
     * Nothing happens unless a HaveToUpdateRevisionListener runs the Runnable. With an activity
     * stored, "Yes" updates and downloads while "No" makes the downloader report a finished
     * download; without an activity, the update is applied directly.
     */
    private void openNewRevisionDialog(final Context context) {
        notifyHaveToUpdateRevision(new Runnable() {
            @Override
            public void run() {
                if (mPlaybackActivity != null) {
                    new AlertDialog.Builder(mPlaybackActivity)
                            .setTitle("New File Version")
                            .setMessage("First Chapter of this Audiobook has an update do you want to update now?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    yesRevision();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mDownloader.notifyDownload();
                                }
                            }).create().show();
                } else {
                    yesRevision();
                }
            }

            // Looks up the chapter data afresh and repeats the incomplete-file branch of
            // considerRevision: update the revision, then download(false).
            private void yesRevision() {
                ObAudioUserData userData = ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getToken().getUserId(), ObAudioBook.getCurrentBook().getAudioId(), context);
                ObAudioChapterData chapterData = userData.getChapterFromNumber(mChapter.getNumber(), context);
                chapterData.updateToNewRevision(context);
                mDownloader.download(false);
            }
        });

    }

    public void decryptFile() {
        decryptFile(false);
    }

    /**
     * Passes the flag to the downloader's setDownloaded, then adds a fresh listener on each call
     * that removes itself on finish or error. Unlike cryptoListener, its onError does not call
     * shouldStop.
     */
    public void decryptFile(boolean download) {
        mDownloader.setDownloaded(download);
        mCrypto.addListener(new ObAudioCryptoListener() {
            @Override
            public void onFinished() {
                mCrypto.removeListener(this);
                notifyDecrypted();
                notifyFinish();
            }

            @Override
            public void onError() {
                mCrypto.removeListener(this);
                notifyDecryptedError();
            }

            @Override
            public void onDecryptChunk(byte[] data) {
                notifyDecryptedChunk(data);
            }

            @Override
            public void onStop() {
            }
        });
        mCrypto.decryptFile();
    }
}
