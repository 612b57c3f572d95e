/*
 * Plays an encrypted audio item through a single shared ExoPlayer, either after decrypting the
 * whole file or while decrypted bytes are still arriving. prepare() clears the previous item and
 * compares the encrypted file's length with the expected total: a complete file is decrypted on a
 * background thread into the app files directory and then played; otherwise a file is opened for
 * updateData to append to, and a main-thread poll starts playback once 5% is written. Player
 * states are forwarded to the ObPlayerControlListener, and clear() releases the player, which
 * initExoPlayer rebuilds when next needed.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

import org.apache.commons.io.IOUtils;

public class ObExoPlayer implements ObPlayerControl, ExoPlayer.Listener {
    /**
     * The sample source buffers 160 segments of 65536 bytes, that is 10,485,760 bytes.
     */
    private static final int BUFFER_SEGMENT_COUNT = 160;
    private static final int BUFFER_SEGMENT_SIZE = 65536;
    public static final String tag = "ObExoPlayer";
    private static ObExoPlayer mInstance;
    private final int mNumRenderer = 1;
    private Context mContext;
    private PlayerControl mPlayerControl;
    private ExoPlayer mPlayer;

    private FileOutputStream mStreamOut;
    private FileOutputStream mStreamBos;
    private File mStreamingFile;
    private ObPlayerControlListener mObPlayerControlListener;
    private ObStreamAudio mCurrentObStreamAudio;
    private File decryptedFile;
    private boolean isPrepared = false;
    private boolean mIsRunning = true;
    /**
     * Set in prepare(): false once the encrypted file is complete, true while data still streams
     * in; preparePlayer uses it to pick the data source.
     */
    private boolean mModeStreaming = true;
    /**
     * Identifies the current polling task; clear() nulls it and a newer prepare() replaces it, so
     * an older poll stops at its next run.
     */
    private Runnable mPrepareRunnable;

    private ObExoPlayer() {
        initExoPlayer();
    }

    /**
     * Created lazily on the first call and shared by all later callers.
     */
    public static ObExoPlayer getInstance() {
        if (mInstance == null) {
            mInstance = new ObExoPlayer();
        }
        return mInstance;
    }

    /**
     * Only missing objects are built, so after clear() has nulled both, this recreates the player
     * first and then the PlayerControl that wraps it.
     */
    private void initExoPlayer() {
        if (mPlayer == null) {
            mPlayer = ExoPlayer.Factory.newInstance(mNumRenderer);
            mPlayer.addListener(this);
        }
        if (mPlayerControl == null) {
            mPlayerControl = new PlayerControl(mPlayer);
        }
    }

    @Override
    public void seekTo(int duration) {
        // Seeks are ignored unless the control reports it can seek in at least one direction.
        if (mPlayerControl != null && mPlayerControl != null && (mPlayerControl.canSeekForward() || mPlayerControl.canSeekBackward())) {
            mPlayerControl.seekTo(duration);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mPlayerControl != null && mPlayerControl != null) {
            return mPlayerControl.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getDecryptedDataCount() {
        // Returns 0 whenever mPlayerControl is null, as after clear() has released a prepared
        // player and until preparePlayer rebuilds it; otherwise it is the length of the decrypted
        // or streamed file.
        if (mPlayerControl != null) {
            if (!mModeStreaming && decryptedFile != null && decryptedFile.exists()) {
                return decryptedFile.length();
            }
            // In streaming mode this returns the size of the growing file.
            return decryptedFile != null ? decryptedFile.length() : 0;
        }
        return 0;
    }

    // streaming mode
    @Override
    public void updateData(byte[] data) {
        try {
            // Appends to the streaming file opened in prepare(), whose length the poll there reads
            // to decide when to start playback; write failures are only printed.
            mStreamBos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            if (mPlayerControl.canPause()) {
                mPlayerControl.pause();
                if (mObPlayerControlListener != null) {
                    mObPlayerControlListener.onPauseTrack();
                }
            }
        }
    }

    @Override
    public void release() {
        if (mPlayer != null) {
            // The player is released but the field is kept; clear() nulls it so a later
            // preparation gets a fresh instance.
            mPlayer.release();
        }
    }

    @Override
    public void clear() {
        try {
            // The player is torn down only if it reached READY; otherwise the existing instance is
            // kept for reuse.
            if (isPrepared) {
                stop();
                seekTo(0);
                release();
                mPlayer = null;
                mPlayerControl = null;
            }
            mIsRunning = false;
            // Dropping the runnable makes a pending streaming poll return without preparing.
            mPrepareRunnable = null;
            isPrepared = false;
            if (decryptedFile != null && decryptedFile.exists()) {
                decryptedFile.delete();
                decryptedFile = null;
            }
            // Closed last; an exception in any step above, or a null stream when no streaming file
            // was opened, ends the method silently.
            mStreamBos.close();
        } catch (Exception e) {
        }
    }

    @Override
    public int getDuration() {
        if (mPlayerControl != null && mPlayerControl != null) {
            return mPlayerControl.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public String getPlayerName() {
        return tag;
    }

    public void preparePlayer(Uri contentUri, byte[] data, boolean playWhenReady) {
	    String userAgent = Util.getUserAgent(mContext, "Melnevex");
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        DefaultUriDataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, userAgent);

        ExtractorSampleSource sampleSource;
        // Streaming reads through CustomInputStreamDataSource wrapped around the default source;
        // both modes extract with Mp4Extractor only.
        if (mModeStreaming) {
            CustomInputStreamDataSource cnsDataSource = new CustomInputStreamDataSource(dataSource);
            sampleSource = new ExtractorSampleSource(contentUri, cnsDataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE,
                    new Extractor[]{new Mp4Extractor()});
        } else {
            sampleSource = new ExtractorSampleSource(contentUri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE,
                    new Extractor[]{new Mp4Extractor()});
        }

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);

        // Rebuilds the player and control if clear() nulled them, so it must come before prepare.
        initExoPlayer();
        mPlayer.prepare(new TrackRenderer[]{audioRenderer});
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                if (mObPlayerControlListener != null) {
                    mObPlayerControlListener.onFinishTrack();
                }
                break;
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                break;
            case ExoPlayer.STATE_READY:
                // READY is reported as prepared once per item; isPrepared is reset only in
                // clear(), so READY after later buffering raises no callback.
                if (!isPrepared) {
                    isPrepared = true;
                    if (mObPlayerControlListener != null) {
                        mObPlayerControlListener.onPreparedTrack();
                    }
                }
                break;
            case ExoPlayer.STATE_IDLE:
                break;
            default:
                // Any state not listed above is reported as an error with zero codes.
                if (mObPlayerControlListener != null) {
                    mObPlayerControlListener.onError(0, 0, 0);
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void setObPlayerControlListener(ObPlayerControlListener listener) {
        mObPlayerControlListener = listener;
    }

    @Override
    public void prepare(Context context, ObStreamAudio obStreamAudio) {
        try {
            mContext = context;
            // Clearing first removes the previous item's player, file and pending poll before the
            // new item's state is set.
            clear();
            mCurrentObStreamAudio = obStreamAudio;
            // A complete download means the encrypted file holds at least the total: with a total
            // of 1,000,000, a 1,000,000-byte file plays offline, while 400,000 bytes selects
            // streaming.
            if (mCurrentObStreamAudio.getEncryptFile().length() >= mCurrentObStreamAudio.getTotal()) {
                mModeStreaming = false;
                mCurrentObStreamAudio.getObAudioCrypto().setIsFinishedDecrypt(true);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs on a pool thread, keeping decryption off the main thread;
                        // onPostExecute then runs on the main thread.
                        prepareDecryptedData();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // decryptedFile is null if creating or decrypting the file failed.
                        if (decryptedFile == null) {
                            if (mObPlayerControlListener != null) {
                                mObPlayerControlListener.onError(0, 0, 0);
                            }
                            return;
                        }
                        String decryptedPath = decryptedFile.getPath();
                        Uri uri = Uri.parse("" + decryptedPath);
                        preparePlayer(uri, null, true);
                        if (mObPlayerControlListener != null) {
                            mObPlayerControlListener.onStartPlayOffline();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mModeStreaming = true;
                try {
                    // If the file cannot be created this is null, the FileOutputStream constructor
                    // throws a NullPointerException that the outer catch absorbs, and no polling
                    // starts.
                    decryptedFile = createSteamDecryptFile();
                    mStreamBos = new FileOutputStream(decryptedFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // With an empty background step, all work happens in onPostExecute on the main
                // thread, so the Handler created there posts to the main looper.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (decryptedFile == null) {
                            return;
                        }

                        String decryptedPath = decryptedFile.getPath();
                        decryptedPath = decryptedPath + "";
                        Log.d("Lyu.exoTest", "loaddata path " + decryptedPath);
                        Uri uri = Uri.parse(decryptedPath);

                        final Handler prepareHandler = new Handler();
                        // poll until at least 5% of the stream has been written
                        Runnable runnable = new Runnable() {
                            public void run() {
                                // A null file, or a poll replaced by clear() or a newer prepare(),
                                // stops the loop without preparing.
                                if (decryptedFile == null || mPrepareRunnable != this) {
                                    return;
                                }

                                // With a total of 2,000,000, a 100,000-byte file gives 5% and
                                // playback is prepared; 90,000 bytes gives 4.5% and the check
                                // repeats a second later. A zero total gives NaN for an empty
                                // file, which never passes, and infinity otherwise.
                                float percentage = ((float) decryptedFile.length() / (float) mCurrentObStreamAudio.getTotal()) * 100f;
                                if (percentage >= 5) {
                                    preparePlayer(uri, null, true);
                                } else {
                                    prepareHandler.postDelayed(this, 1000);
                                }
                            }
                        };
                        mPrepareRunnable = runnable;
                        prepareHandler.postDelayed(runnable, 1000);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts in 1024-byte blocks; only the bytes returned by each read go to doFinal.
     */
    private void prepareDecryptedData() {
        // Runs on the background thread from prepare(); a failure leaves decryptedFile null, which
        // onPostExecute reports as an error.
        decryptedFile = createDecryptFile();
        if (decryptedFile == null) {
            return;
        }
        BufferedOutputStream bos = null;
        try {
            // If this fails bos stays null, and the first write below throws inside the guarded
            // loop, so it is handled as a decryption failure.
            bos = new BufferedOutputStream(new FileOutputStream(decryptedFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        InputStream inputStream = null;
        boolean hasNext = true;
        try {
            inputStream = mCurrentObStreamAudio.genarateCipther();
            if (inputStream != null) {
                Cipher cipher = mCurrentObStreamAudio.getObAudioCrypto().getCipher();
                byte[] buf = new byte[1024];
                // hasNext is false until the whole loop completes, so the decrypted size is
                // recorded only on success; it stays true when no input stream was returned.
                hasNext = false;
                try {
                    int read;
                    while ((read = inputStream.read(buf)) > 0) {
                        // Each doFinal finishes and resets the cipher, so every chunk is decrypted
                        // as its own message: a 2500-byte input takes three calls, of 1024, 1024
                        // and 452 bytes.
                        bos.write(cipher.doFinal(buf, 0, read));
                    }
                    hasNext = true;
                } catch (Exception ex) {
                    Log.e(tag, "decryption failed", ex);
                    decryptedFile = null;
                }
            }
        } finally {
            try {
                if (mCurrentObStreamAudio != null && mCurrentObStreamAudio.getObAudioCrypto() != null && hasNext && decryptedFile != null) {
                    mCurrentObStreamAudio.getObAudioCrypto().setDecryptedSize(decryptedFile.length());
                }
            } catch (Exception ex) {}
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(bos);
        }
    }

    private File createDecryptFile() {
        File file;
        File root = mContext.getFilesDir();
        try {
            // A fixed name in the app files directory; an earlier copy is deleted first so no
            // stale bytes remain, and each new offline preparation overwrites it.
            file = new File(root, "decrypted.mp4");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File createSteamDecryptFile() {
        File file;
        File root = mContext.getFilesDir();
        try {
            // The streaming file has its own fixed name, separate from the offline one, and is
            // likewise recreated empty for each item.
            file = new File(root, "decrypted.oba");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void start() {
        if (mPlayerControl != null && mPlayerControl != null) {
            mPlayerControl.start();
            if (mObPlayerControlListener != null) {
                mObPlayerControlListener.onStartTrack();
            }
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        if(mPlayerControl != null) {
            return mPlayerControl.isPlaying();
        }
        return false;
    }
}
