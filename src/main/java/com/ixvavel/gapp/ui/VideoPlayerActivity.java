/*
 * Plays a video given by intent extras in a fullscreen VideoView with a media controller, and
 * starts playback as soon as the player is prepared. Both the path and the isbn extras are needed.
 * A path ending in ".private" is opened through SecureFile, using a secret that Codec derives from
 * the isbn, and the path SecureFile reports is played. Any other path is played directly. The
 * lifecycle overrides delegate to public methods that make the required super calls.
 */
package com.ixvavel.gapp.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.helper.Codec;
import com.ixvavel.gapp.security.SecureFile;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity
                                 implements MediaPlayer.OnPreparedListener {

    /**
     * Kept after opening so the opened SecureFile stays referenced for as long as the activity
     * lives.
     */
    private SecureFile decryptedVideo;
    private VideoView videoView;
	private MediaController mediaController;
	private String videoPath;

    public void initPlayer(Bundle savedInstanceState) {
        // Android requires super.onCreate during onCreate; onCreate reaches this line only through
        // initPlayer.
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video);

        // The null check makes view setup and source selection run once per activity instance.
        if (videoView == null) {
            videoView = (VideoView) findViewById(R.id.video_view);
            mediaController = new MediaController(this, false);
            videoView.setMediaController(mediaController);
            videoView.setOnPreparedListener(this);
            
            String videoPath = getIntent().getStringExtra("path");
            String isbn = getIntent().getStringExtra("isbn");
            
            // When either extra is missing the player has no source, and the screen stays empty.
            if (isbn == null || videoPath == null) {
	            return;
            }
            
            if (videoPath.endsWith(".private")) {
                String fileName = videoPath;
                String secret = Codec.encryptForDevice(isbn);

                decryptedVideo = new SecureFile(new File(fileName), secret);
                decryptedVideo.open();
                // The player gets the path reported by the opened SecureFile, not the original
                // encrypted file name.
                videoPath = decryptedVideo.getPath();
                videoView.setVideoURI(Uri.parse(videoPath));
            } else {
                // Only the plain path is stored in the field; the ".private" branch keeps its path
                // in the local variable.
                this.videoPath = videoPath;
                videoView.setVideoPath(videoPath);
            }
        }
    }

    public void performStart() {
        super.onStart();
    }

    public void performStop() {
        super.onStop();

        Crashlytics.log("Stopping VideoViewActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPlayer(savedInstanceState);
    }

    @Override
    protected void onStart() {
        performStart();
    }

    @Override
    protected void onStop() {
        performStop();
    }

    @Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Starts playback automatically once preparation finishes, with no user action.
		mediaPlayer.start();
	}
}
