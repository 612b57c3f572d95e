/*
 * Plays one ObStreamAudio at a time through a single MediaPlayer. prepare() runs the audio file
 * through its Cipher into an in-memory AudioStreamInput and starts a loopback TCP server on mPort,
 * whose LocalServer threads read from that same buffer. A one-second poll then points the player
 * at a loopback URL built from the port and the file name. Playback events go to the
 * ObPlayerControlListener, and errors, prepare and clear tear the server down so the next prepare
 * starts clean. Handler runnables run on the thread that created the instance, while the accept
 * loop runs on its own background thread.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

import org.apache.commons.io.IOUtils;

public class ObNativePlayer extends MediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ObPlayerControl {
    /**
     * Reported as the what code in onError for every case except MEDIA_ERROR_UNKNOWN, and for
     * cipher failures in prepareData.
     */
    public static final int MEDIA_ERROR_GENERIC_AUDIO_PLAYBACK = 1000;
    /**
     * Replaces any extra code other than the four named MediaPlayer extras, and is also sent with
     * cipher failures.
     */
    public static final int MEDIA_ERROR_UNKNOW_PLAYBACK = -1088;
    /**
     * Created lazily by initInstance. The private constructor builds a Handler, so the first
     * getInstance call must come from a thread with a Looper.
     */
    private static ObNativePlayer mInstance;
    private final String tag = "ObNativePlayer";
    private AudioStreamInput mAudioStreamInput;
    private boolean mIsPrepare = false;
    /**
     * Set by onError and by cipher failures, and cleared only in onPrepared. While it is set,
     * prepareData sends no onStartPlayOffline.
     */
    private boolean mIsOnError = false;
    /**
     * Player position captured in onError and passed to the listener; clearData zeroes it.
     */
    private int mLastPlayPosition;
    /**
     * Taken from audio.getTotal() in prepare. It sizes the new AudioStreamInput, and prepareData
     * only processes the file when this equals the encrypted file's length.
     */
    private int mTotalSize;
    private ObStreamAudio mCurrentAudio;
    private ObPlayerControlListener mObPlayerControlListener;
    private Handler mHandler;
    private final int mPort = 5001;
    private String mLastPlayName = "";
    ServerSocket server;
    private LocalServer localServer;
    /**
     * Loop condition of the accept thread; closeServerSocket clears it.
     */
    private boolean serverIsActive = true;
    /**
     * Set true just before each accept, so it means the server socket is listening, not that a
     * client is attached. Errors clear it.
     */
    private boolean mIsServerConnected = false;

    public boolean isServerConnected() {
        return mIsServerConnected;
    }

    public void setIsServerConnected(boolean mIsServerConnected) {
        this.mIsServerConnected = mIsServerConnected;
    }

    public static void initInstance() {
        if (mInstance == null)
            mInstance = new ObNativePlayer();
    }

    public int getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(int mTotalSize) {
        this.mTotalSize = mTotalSize;
    }

    public static synchronized ObNativePlayer getInstance() {
        initInstance();
        return mInstance;
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        if (mObPlayerControlListener != null)
            mObPlayerControlListener.onPauseTrack();
    }

    private ObNativePlayer() {
        init();
    }

    @Override
    public void start() throws IllegalStateException {
        // Does nothing while MusicService reports it is playing, so this player does not start
        // over it. The listener hears onStartTrack before the player actually starts.
        if (MusicService.getInstance() != null && MusicService.getInstance().isPlaying())
            return;

        if (mObPlayerControlListener != null)
            mObPlayerControlListener.onStartTrack();

        super.start();
    }

    private void init() {
        setOnCompletionListener(this);
        setOnBufferingUpdateListener(this);
        setOnPreparedListener(this);
        setOnErrorListener(this);
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        setLooping(true);
        // Bound to the constructing thread's Looper; both runnables are posted to it.
        mHandler = new Handler();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clearData();

        if (mObPlayerControlListener != null)
            mObPlayerControlListener.onFinishTrack();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void release() {
        mIsPrepare = false;
        clearData();
        super.release();
    }

    public void clear() {
        clearData();
        // Unlike release, this keeps the MediaPlayer usable and only resets counters and stops the
        // local server.
        closeServerSocket();
    }

    private void clearData() {
        mLastPlayPosition = 0;
        mTotalSize = 0;
    }

    @Override
    public void reset() {
        super.reset();
        mIsPrepare = false;
    }

    public boolean isPrepare() {
        return mIsPrepare;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepare = true;
        mIsOnError = false;
        if (mObPlayerControlListener != null)
            mObPlayerControlListener.onPreparedTrack();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any error drops the prepared state and tears down the local server, so a new prepare is
        // needed before playback can resume.
        mIsPrepare = false;
        mIsOnError = true;
        setIsServerConnected(false);
        closeServerSocket();
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e(tag, "unknown media playback error");
                break;
            // MEDIA_ERROR_SERVER_DIED has no break. It logs both messages and is reported as
            // MEDIA_ERROR_GENERIC_AUDIO_PLAYBACK, like every unlisted code; only
            // MEDIA_ERROR_UNKNOWN keeps its value.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e(tag, "server connection died");
            default:
                Log.e(tag, "generic audio playback error");
                what = MEDIA_ERROR_GENERIC_AUDIO_PLAYBACK;
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.e(tag, "unsupported media content");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.e(tag, "IO media error");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.e(tag, "media error, malformed");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.e(tag, "media timeout error");
                break;
            // Example: extra MEDIA_ERROR_IO is passed through unchanged, while extra 0 becomes
            // MEDIA_ERROR_UNKNOW_PLAYBACK.
            default:
                Log.e(tag, "unknown playback error");
                extra = MEDIA_ERROR_UNKNOW_PLAYBACK;
                break;
        }
        mLastPlayPosition = mp.getCurrentPosition();
        if (mObPlayerControlListener != null)
            mObPlayerControlListener.onError(what, extra, mLastPlayPosition);
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // Compares the requested position with the buffered data count from getStreamedSize, and
        // anything at or beyond that count seeks to 0. Example: with 40000 buffered, seekTo(45000)
        // goes to 0 and seekTo(30000) goes to 30000.
        if (getStreamedSize() > msec)
            super.seekTo(msec);
        else
            super.seekTo(0);
    }

    @Override
    public long getDecryptedDataCount() {
        return getStreamedSize();
    }

    public boolean startMediaPlayer(String name) {
        try {
            mLastPlayName = name;
            if (isServerConnected()) {
                // reset() clears the previous data source so that setDataSource is allowed.
                // Preparation completes asynchronously in onPrepared.
                reset();
                String url = "http://127.0.0.1:" + mPort + "/" + name;
                setDataSource(url);
                prepareAsync();
            } else
                return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public AudioStreamInput getAudioStreamInput() {
        return mAudioStreamInput;
    }

    @Override
    public void updateData(byte[] data) {
        // Requires prepareData to have created mAudioStreamInput first.
        mAudioStreamInput.appendData(data);
    }

    @Override
    public boolean isPrepared() {
        return mIsPrepare;
    }

    public long getStreamedSize() {
        return mAudioStreamInput.getDecryptedDataCount();
    }

    public ObStreamAudio getAudio() {
        return mCurrentAudio;
    }

    public void prepareData(final ObStreamAudio audio) throws IOException {
        mCurrentAudio = audio;
        // Stops and resets playback and closes the server before the buffer is replaced, so no
        // LocalServer keeps serving the old one.
        if (isPlaying())
            stop();
        reset();
        closeServerSocket();
        // Clears the audio's progress so the finally block can record this run's totals.
        audio.getObAudioCrypto().setDecryptedSize(0);
        audio.getObAudioCrypto().setIsFinishedDecrypt(false);
        // Depends on prepare calling setTotalSize first. On a size mismatch the fresh buffer stays
        // empty and no listener event is sent, because this return lies outside the try.
        mAudioStreamInput = new AudioStreamInput(getTotalSize());
        if (getTotalSize() != audio.getEncryptFile().length())
            return;

        InputStream fis = null;
        try {
            fis = audio.genarateCipther();
            if (fis == null)
                return;

            Cipher cipher = audio.getObAudioCrypto().getCipher();
            // Reads up to 1024 bytes at a time and calls doFinal on each chunk separately, so
            // every chunk is a complete cipher operation. The output is appended in read order.
            byte[] byteContent = new byte[1024];
            try {

                int len;
                while ((len = fis.read(byteContent)) > 0) {
                    byte[] encryptedContent = cipher.doFinal(byteContent, 0, len);
                    mAudioStreamInput.appendData(encryptedContent);
                }
            } catch (Exception e) {
                Log.e(tag, "audio decryption error", e);
                mIsOnError = true;
                if (mObPlayerControlListener != null)
                    mObPlayerControlListener.onError(MEDIA_ERROR_GENERIC_AUDIO_PLAYBACK, MEDIA_ERROR_UNKNOW_PLAYBACK, mLastPlayPosition);
            }
        } finally {
            // Also runs after the null-stream return. It records the appended count and marks the
            // audio finished only when that count equals getTotal(); for example, a total of 2048
            // with 2048 appended sets the flag.
            audio.getObAudioCrypto().setDecryptedSize(mAudioStreamInput.getDecryptedDataCount());
            IOUtils.closeQuietly(fis);
            if (mAudioStreamInput.getDecryptedDataCount() == audio.getTotal())
                audio.getObAudioCrypto().setIsFinishedDecrypt(true);
            // Fires whenever mIsOnError is false, including after the null-stream return.
            if (!mIsOnError && mObPlayerControlListener != null)
                mObPlayerControlListener.onStartPlayOffline();
        }
    }

    // Retries every second until the local server is accepting connections
    private Runnable mStartMediaPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Because mIsServerConnected turns true before the first accept, the player starts
                // as soon as the server is listening. The file name is read from mCurrentAudio
                // when the runnable runs.
                if (!isServerConnected())
                    mHandler.postDelayed(this, 1000);
                else
                    startMediaPlayer(mCurrentAudio.getFile().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Posted from prepare. prepareServer returns at once because the socket work runs on a new
     * thread.
     */
    private Runnable mStartLocalServer = new Runnable() {
        @Override
        public void run() {
            try {
                prepareServer();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void prepareServer() throws Exception {
        Thread t = new Thread() {
            public void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // Closes any earlier server first so the port can be bound again.
                    closeServerSocket();
                    // Listens on loopback only, with a backlog of 10.
                    server = new ServerSocket(mPort, 10, InetAddress.getByName("127.0.0.1"));
                    server.setReuseAddress(true);
                    System.out.println("TCPServer Waiting for client on port 5001");

                    serverIsActive = true;
                    while (serverIsActive) {
                        setIsServerConnected(true);
                        // Blocks until a client connects. When closeServerSocket closes the
                        // socket, this call throws and the catch ends the loop.
                        Socket connected = server.accept();

                        connected.setKeepAlive(true);
                        // Each client gets a LocalServer thread that shares the current buffer.
                        // Only the latest one is kept, so closeServerSocket interrupts just that
                        // one.
                        localServer = new LocalServer(connected, mAudioStreamInput, ObNativePlayer.this);
                        localServer.start();
                    }
                } catch (Exception e) {
                    setIsServerConnected(false);
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    public void closeServerSocket() {
        try {
            // Clearing the flag alone does not end a blocked accept; closing the socket does.
            serverIsActive = false;
            if (localServer != null)
                localServer.interrupt();
            if (server != null && !server.isClosed())
                server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setObPlayerControlListener(ObPlayerControlListener listener) {
        mObPlayerControlListener = listener;
    }

    @Override
    public void prepare(Context context, ObStreamAudio audio) {
        try {
            // Cancels runnables left by an earlier prepare, so only one poll and one server start
            // are pending.
            if (mStartMediaPlayerRunnable != null)
                mHandler.removeCallbacks(mStartMediaPlayerRunnable);

            if (mStartLocalServer != null)
                mHandler.removeCallbacks(mStartLocalServer);

            mCurrentAudio = audio;
            // getTotal() is narrowed to int. This call must come before prepareData, which sizes
            // its buffer from this value and checks the file length against it.
            setTotalSize((int) mCurrentAudio.getTotal());
            // Runs synchronously on the calling thread, so the whole file is processed before the
            // server starts.
            prepareData(mCurrentAudio);
            // The player poll is queued one second out while the server start goes first, giving
            // the accept thread time to bind.
            mHandler.postDelayed(mStartMediaPlayerRunnable, 1000);
            mHandler.post(mStartLocalServer);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getPlayerName() {
        return tag;
    }
}
