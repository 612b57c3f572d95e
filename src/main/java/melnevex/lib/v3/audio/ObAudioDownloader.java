/*
 * Downloads one audio file at a time over HTTPS into its local file, resuming from the file's
 * current length with a Range request, and reports progress to registered listeners and an
 * optional queue listener. All state lives in one shared instance, so setup must supply the URL
 * and audio before download runs, and setCurrentPlayListener marks which audio counts as the one
 * being played. download starts an AsyncTask on the thread pool whose background loop writes each
 * chunk through chunkDownloadProcessing, publishes progress to the UI thread, and ends in a stop,
 * finished or error notification. Errors and lost connections are reported only while the playing
 * audio is the one downloading.
 */
package melnevex.lib.v3.audio;

import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import app.log.DebugLog;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public class ObAudioDownloader {

    private static ObAudioDownloader mInstance;
    /**
     * Serves both as the "task running" flag and as a condition of the read loop, so clearing it
     * through killCurrentTask or setDownloading(false) ends the loop, which then reports a stop.
     */
    private boolean mDownloading = false;
    private boolean mDownloaded = false;

    private long mTotalSize;
    private int mBufferSize = 1024;
    private byte[] mBuffer;
    private URL mUrl;
    private HttpsURLConnection mConnection;
    private InputStream mInputStream;
    private File mTargetFile;
    private FileOutputStream mTargetFileOutputStream;

    private ArrayList<ObAudioDownloadListener> mListeners = new ArrayList<>();
    /**
     * Also ends the read loop; setup, shouldStop and download raise it, and each task clears it
     * just before reading.
     */
    private boolean mStop = false;
    private AsyncTask<Void, Void, Integer> mDownloadingAsyncTask;
    /**
     * Bytes already on disk when download started; it feeds the Range header and getProgress, and
     * getDownloaded refreshes it from the file.
     */
    private long downloaded = 0;
    /**
     * File offset of the next byte to write: it starts at the existing file length, drops to 0
     * when the server sends the whole file, and grows by each chunk read.
     */
    private long mEncryptCursor;

    private ObAudioAutoDownloadListener mDownloadQueueListener;
    private ObStreamAudio mObStreamAudio;
    private ObStreamAudio currentPlayingObStreamAudio;
    /**
     * False while an audio other than the playing one downloads, which silences
     * notifyDownloadError and notifyNoConnection.
     */
    private boolean isDownloadingCurrentChapter = true;

    private ObAudioDownloader() {

    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized ObAudioDownloader getInstance() {
        if (mInstance == null) {
            mInstance = new ObAudioDownloader();
        }
        return mInstance;
    }


    /**
     * Requires setup to have set the target file, otherwise the length call fails on null.
     */
    public long getDownloaded() {
        downloaded = mTargetFile.length();
        return downloaded;
    }

    /**
     * Any exception is ignored, including the one from disconnecting before a connection was ever
     * opened, so the stream fields may stay set after a failed close.
     */
    private void killCurrentTask() {
        try {
            mDownloading = false;
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (mTargetFileOutputStream != null) {
                mTargetFileOutputStream.close();
            }
            mConnection.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * Raises mStop so a running read loop ends, but keeps the listeners; the total size set here
     * is the divisor in getDownloadPercent.
     */
    public void setup(URL url, ObStreamAudio obStreamAudio) {
        shouldStop();
        mUrl = url;
        mObStreamAudio = obStreamAudio;
        mTargetFile = mObStreamAudio.getEncryptFile();
        mTotalSize = mObStreamAudio.getTotal();
    }

    /**
     * Replaces every listener with this one and records the audio from the last setup as the
     * playing one, so setup must come first.
     */
    public void setCurrentPlayListener(ObAudioDownloadListener listener) {
        killCurrentTask();
        removeDownloadListener();
        addDonwnloadListener(listener);
        currentPlayingObStreamAudio = mObStreamAudio;
    }

    public void notifyStop() {
        for (ObAudioDownloadListener listener : mListeners)
            listener.onStop(this);
    }

    public void download() {
        download(true);
    }

    /**
     * With resume false an existing file is emptied and fetched from byte 0; a second call for the
     * playing audio while it downloads does nothing.
     */
    public void download(boolean resume) {
        if (currentPlayingObStreamAudio == null) {
            currentPlayingObStreamAudio = mObStreamAudio;
        }

        if (currentPlayingObStreamAudio == mObStreamAudio) {
            if (mDownloading) {
                DebugLog.debug("Tember.Audio", "noting to do coz same file is downloading");
                return;
            } else {
                isDownloadingCurrentChapter = true;
            }
        } else {
            isDownloadingCurrentChapter = false;
        }
        DebugLog.debug("Kavo.Audio", "onDownloading");

        mDownloading = true;
        // Lets a read loop still running from an earlier task end at its next check, until the new
        // task clears the flag.
        mStop = true;
        downloaded = 0;

        if (mTargetFile.exists()) {
            if (!resume) {
                try {
                    mTargetFile.delete();
                    mTargetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // For example a 5000-byte file gives downloaded and cursor 5000, and the task then
            // asks for "bytes=5000-".
            downloaded = mTargetFile.length();
            mEncryptCursor = downloaded;
        } else {
            try {
                mTargetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Disconnecting the previous connection makes its blocked read fail; on the first call
            // the connection is null and the exception is ignored.
            mConnection.disconnect();
            if (mDownloadingAsyncTask.isCancelled()) {
                mDownloadingAsyncTask.cancel(true);
            }
        } catch (Exception e) {
        }

        mDownloadingAsyncTask = new AsyncTask<Void, Void, Integer>() {
            boolean isErrorLoading;

            // AsyncTask runs this on the UI thread after each publishProgress, so listeners get
            // onDownloadChunk there.
            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                try {
                    notifyDownloadChunk();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int responseCode = 0;
                isErrorLoading = false;
                try {
                    DebugLog.debug("Download.Audio", "Just Download It(" + mUrl.toString() + ")");
                    mConnection = (HttpsURLConnection) mUrl.openConnection();
                    if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                        mConnection.setRequestProperty("Connection", "close"); // disable keep alive
                    }
                    if (downloaded > 0) {
                        String range = "bytes=" + downloaded + "-";
                        DebugLog.debug("Download.Audio", "Resume (" + range + ")");
                        mConnection.setRequestProperty("Range", range);
                    }
                    responseCode = mConnection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        DebugLog.debug("Download.Audio", "Response - " + responseCode);
                        mInputStream = mConnection.getInputStream();
                        // A 200 carries the whole body from byte 0, so the cursor resets and the
                        // stream opens without append, truncating the file; a 206 appends after
                        // the bytes on disk.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            mEncryptCursor = 0;
                        }
                        mTargetFileOutputStream = new FileOutputStream(mTargetFile, responseCode == HttpURLConnection.HTTP_PARTIAL);
                        mBuffer = new byte[mBufferSize];

                        long l_read = 0;
                        long l_total = 0;
                        byte[] buffer = new byte[mBufferSize];

                        // Passed to the first chunk only and 0 for later ones, so
                        // chunkDownloadProcessing sees the starting offset once.
                        long first_time_offset = mEncryptCursor;
                        long start_cursor = mEncryptCursor;

                        mDownloading = true;
                        mStop = false;
                        try {
                            // read returns -1 at end of stream, and the loop also ends as soon as
                            // either flag flips.
                            while ((l_read = mInputStream.read(buffer)) > 0 && mDownloading && !mStop) {
                                l_total += l_read;
                                chunkDownloadProcessing(buffer, l_read, l_total, first_time_offset);
                                mEncryptCursor = mEncryptCursor + l_read;
                                publishProgress();
                                first_time_offset = 0;
                            }
                        } catch (Exception ex) {
                            DebugLog.debug("Download.Audio", "While Error");
                            isErrorLoading = true;
                            ex.printStackTrace();
                        }
                        DebugLog.debug("Download.Audio", "Out of while");
                        // Taken before killCurrentTask, because that call sets mDownloading false
                        // and would make every ending look interrupted.
                        boolean interrupted = !mDownloading;
                        killCurrentTask();
                        if (mStop || interrupted) {
                            DebugLog.debug("Download.Audio", "Stop!");
                            notifyStop();
                        } else {
                            DebugLog.debug("Download.Audio", "Finish!");
                            // A loop that ended by reaching the end of the stream without an
                            // exception counts as complete.
                            if (!isErrorLoading) {
                                mDownloaded = true;
                                notifyDownload();
                            } else {
                                notifyDownloadError(responseCode);
                                // Tries again only after this attempt wrote something, so an error
                                // that persists ends the download.
                                if (mEncryptCursor > start_cursor) {
                                    download();
                                }
                            }
                        }
                    } else if (responseCode == 416) {
                        mDownloaded = true;
                        notifyDownload();
                        return null;
                    } else {
                        DebugLog.debug("Download.Audio", "Response : " + responseCode);
                        notifyDownloadError(responseCode);
                    }
                } catch (Exception e) {
                    if (getDownloadPercent() == 100) {
                        mDownloaded = true;
                        notifyDownload();
                    }
                    DebugLog.debug("Download.Audio", "You are just not there yet");
                    e.printStackTrace();
                    notifyNoConnection();
                    killCurrentTask();
                } finally {
                    // A task started since (a retry) keeps its own flag.
                    if (mDownloadingAsyncTask == this) {
                        // Only the current task clears the flag, so a retry already started from
                        // this task is not marked idle.
                        mDownloading = false;
                    }
                }
                return responseCode;
            }

        };
        mDownloadingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Appends the chunk to the open file stream; being protected, a subclass can override it to
     * transform bytes using pos, which is the starting offset on the first chunk and 0 afterwards.
     */
    protected void chunkDownloadProcessing(byte[] buffer, long readChunk, long totalDownload, long pos) throws Exception {

        mTargetFileOutputStream.write(buffer, 0, (int) readChunk);
    }

    /**
     * Same as addListener; the list keeps duplicates, so a listener added twice is notified twice.
     */
    public void addDonwnloadListener(ObAudioDownloadListener listener) {
        mListeners.add(listener);
    }

    public boolean removeDownloadListener(ObAudioDownloadListener listener) {
        return mListeners.remove(listener);
    }

    public ObAudioDownloadListener removeDownloadListener(int index) {
        return mListeners.remove(index);
    }

    public void removeDownloadListener() {
        try {
            mListeners.clear();
        } catch (Exception ex) {
        }
    }

    /**
     * When called from the task this runs on the background thread, unlike notifyDownloadChunk, so
     * listeners must not assume the UI thread.
     */
    public void notifyDownload() {
        for (ObAudioDownloadListener listener : mListeners)
            listener.onDownloaded(this);
        if (mDownloadQueueListener != null) {
            mDownloadQueueListener.onChapterDownloaded(mObStreamAudio);
        }
    }

    public void notifyDownloadChunk() {
        for (ObAudioDownloadListener listener : mListeners) {
            listener.onDownloadChunk(this);
        }
        if (mDownloadQueueListener != null) {
            mDownloadQueueListener.onChapterDownloading(mObStreamAudio);
        }
    }

    /**
     * Nothing is reported while a non-playing audio downloads.
     */
    public void notifyDownloadError(int responseCode) {
        if (!isDownloadingCurrentChapter)
            return;
        for (ObAudioDownloadListener listener : mListeners) {
            listener.onDownloadError(this, responseCode);
        }
    }

    public void notifyNoConnection() {
        if (!isDownloadingCurrentChapter)
            return;
        for (ObAudioDownloadListener listener : mListeners) {
            listener.onNoConnection(this);
        }
    }


    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        this.mDownloading = downloading;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public void setBuffer(byte[] buffer) {
        this.mBuffer = buffer;
    }

    public URL getUrl() {
        return mUrl;
    }

    public void setUrl(URL url) {
        this.mUrl = url;
    }

    public HttpsURLConnection getConnection() {
        return mConnection;
    }

    public void setConnection(HttpsURLConnection connection) {
        this.mConnection = connection;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public File getEncryptFile() {
        return mTargetFile;
    }

    public void setEncryptFile(File target) {
        this.mTargetFile = target;
    }

    public ArrayList<ObAudioDownloadListener> getListeners() {
        return mListeners;
    }

    /**
     * Keeps the given list itself, so later changes by the caller affect who is notified.
     */
    public void setListeners(ArrayList<ObAudioDownloadListener> listeners) {
        this.mListeners = listeners;
    }

    public void shouldStop() {
        mStop = true;

    }

    /**
     * Returns 0 with no connection or an unknown length of -1; otherwise, for example, 250
     * downloaded bytes against a content length of 1000 give 0.25.
     */
    public float getProgress() {
        if (mDownloaded)
            return 1;

        if (mConnection == null || mConnection.getContentLength() == -1)
            return 0;
        return (float) downloaded / mConnection.getContentLength();
    }

    /**
     * For example a 2,500,000-byte file with a total of 5,000,000 gives 50, and a file larger than
     * the total is capped at 100; a total of 0 makes the long division throw ArithmeticException.
     */
    public int getDownloadPercent() {
        int value = (int) ((100 * getDownloaded() / mTotalSize));
        if (value > 100) {
            value = 100;
        }
        return value;
    }

    public ObStreamAudio getCurrentDownloadObStreamAudio() {
        return mObStreamAudio;
    }

    public void setAutoDownloadListener(ObAudioAutoDownloadListener listener) {
        mDownloadQueueListener = listener;
    }

    public void addListener(ObAudioDownloadListener listener) {
        mListeners.add(listener);
    }

    public boolean removeListener(ObAudioDownloadListener listener) {
        return mListeners.remove(listener);
    }
}
