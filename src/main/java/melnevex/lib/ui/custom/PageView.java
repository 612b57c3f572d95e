/*
 * Hosts one PdfPageView and acts as its PageViewListener, layering page extras on top of it:
 * tap-driven zoom, an embedded video overlay, audio playback with a MediaController, and blinking
 * highlight images. Zoom works on the content's page matrix while a platform animation plays. It
 * coordinates with other touch handling through the shared TouchStateManager, requesting Animate
 * while running and setting idle when done, and through GestureStateHolder. Audio and video each
 * keep at most one active instance here; starting a new one tears down the previous one.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.ui.GestureStateHolder;
import melnevex.lib.ui.PdfPageView;
import melnevex.lib.ui.TouchStateManager;
import melnevex.lib.ui.interactive.EmbeddedVideoLayout;
import melnevex.lib.ui.interactive.ViewerListener;

public class PageView extends RelativeLayout implements PageViewListener
{
    public static boolean      zoomEnabled = false;


    private AudioPlayer        audioPlayer;

    private EmbeddedVideoLayout interactiveView;

    private AlphaAnimation     fadeOutAnimation;

    private AlphaAnimation     fadeInAnimation;

    private AnimationSet       blingAnimation;

    private List<BlingView>    blingViews = new ArrayList<BlingView>();

    List<Bitmap>               bitmaps    = new ArrayList<Bitmap>();

    private long               audioStartTime;

    private MediaPlayer        mediaPlayer;

    private MediaController    mediaController;

    private PdfPageView        content;

    private ScaleAnimation     zoomAnimation;

    private AnimationSet       resetAnimation;

    private TranslateAnimation panAnimation;

    private boolean            pendingZoom;

    public PageView(Context context, PdfPageView _content)
    {
        super(context);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setStartOffset(400);
        fadeOutAnimation.setFillAfter(true);

        // The set makes the fade-in and fade-out children both 400 ms long, and the fade-out's 400
        // ms start offset makes it begin as the fade-in ends. A bling therefore lasts about 800
        // ms, and fill-after leaves it at alpha 0.
        blingAnimation = new AnimationSet(true);
        blingAnimation.addAnimation(fadeInAnimation);
        blingAnimation.addAnimation(fadeOutAnimation);
        blingAnimation.setDuration(400);
        blingAnimation.setFillEnabled(true);
        blingAnimation.setFillAfter(true);

        content = _content;
        // Hands this view to the content as its PageViewListener; the content is then added as the
        // first child, beneath any overlays added later.
        content.setPageTransformer(this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(content);

    }

    public void addInteractive(ViewerListener viewerListener)
    {
        content.setWidgetHandler(viewerListener);
    }

    public boolean hasPage(PageInfo pageInfo)
    {
        return content.isPageReady(pageInfo);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public PdfPageView getContent()
    {
        return content;
    }

    @Override
    public void onLayoutWidgets(PageAlignment alignment, RectF boundsRect, List<ImageWidget> imageWidgets,
            PageInfo pageInfo)
    {
        PageAlignment defaultAlignment = PageAlignment.Center;
    }

    @Override
    @Deprecated
    public void setAlignment(boolean hasFocus, PageAlignment alignment)
    {
    }

    public void onSingleTap(MotionEvent e)
    {
        // A single tap zooms out only when no other touch state is active.
        if (TouchStateManager.getInstance().isIdle())
        {
            zoomOut();
        }
    }

    @Override
    public void onDoubleTap(final MotionEvent e)
    {
        // The gesture state is set to Zoom even when touch handling is busy and the zoom below is
        // skipped.
        GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.Zoom);
        if (TouchStateManager.getInstance().isIdle())
        {
            removeInteractive();
            final float scaleX = e.getY();
            // The pivot is the clamped touch point and the target is always twice MIN_SCALE, so a
            // second double tap while already zoomed animates to the same level again.
            final float[] point = content.clampTouchPoint(e);
            final float scale = getScale(content.getPageMatrix());
            final float maxScale = PdfPageView.MIN_SCALE * 2;
            zoomAnimation = new ScaleAnimation(scale, maxScale, scale, maxScale, point[0], point[1]);
            zoomAnimation.setDuration(250);
            zoomAnimation.setFillEnabled(true);
            zoomAnimation.setFillAfter(true);
            zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation)
                {
                    TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
                }

                public void onAnimationRepeat(Animation animation)
                {}

                public void onAnimationEnd(Animation animation)
                {
                    Matrix pageMatrix = content.getPageMatrix();

                    // The animation only changes drawing; the real zoom is written here. setScale
                    // replaces the whole matrix, dropping any previous pan, before clampToBounds
                    // and a re-render at the new scale. The overlay is then synced so the video
                    // stays aligned.
                    pageMatrix.setScale(PdfPageView.MIN_SCALE * 2, PdfPageView.MIN_SCALE * 2, point[0], point[1]);
                    content.clearAnimation();
                    content.clampToBounds();
                    content.invalidate();
                    content.scheduleRender();
                    syncInteractive(pageMatrix);
                    TouchStateManager.getInstance().setIdle();
                }
            });
            content.startAnimation(zoomAnimation);
            // Requesting Animate right after starting, as well as in onAnimationStart, marks touch
            // handling busy from this call on.
            TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
        }
    }

    public void zoomIn()
    {
        Matrix pageMatrix = content.getPageMatrix();

        // Jumps straight to a fixed 2x scale pivoted on the top-left corner, with no animation and
        // no touch-state changes.
        pageMatrix.setScale(2, 2, 0, 0);
        content.clampToBounds();
        content.invalidate();
        content.scheduleRender();
    }

    private void zoomOut()
    {
        GestureStateHolder.getInstance().setState(GestureStateHolder.GestureState.Idle);
        Matrix pageMatrix = content.getPageMatrix();
        float scale = getScale(pageMatrix);
        Log.d("currentScale", "scale " + scale);
        // With MIN_SCALE at 1 the reset is animated. The matrix is reset to MIN_SCALE before the
        // animation starts, then a scale from the current level and a pan from the current
        // translation to 0 play over 250 ms.
        if (PdfPageView.MIN_SCALE == 1.0f)
        {
            zoomAnimation = new ScaleAnimation(scale, PdfPageView.MIN_SCALE, scale, PdfPageView.MIN_SCALE);
            panAnimation = new TranslateAnimation(getTranslateX(pageMatrix), 0, getTranslateY(pageMatrix), 0);
            resetAnimation = new AnimationSet(true);
            resetAnimation.addAnimation(zoomAnimation);
            resetAnimation.addAnimation(panAnimation);
            resetAnimation.setFillEnabled(true);
            resetAnimation.setFillAfter(true);
            resetAnimation.setDuration(250);
            resetAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation)
                {
                    TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
                }

                public void onAnimationRepeat(Animation animation)
                {}

                public void onAnimationEnd(Animation animation)
                {
                    content.scheduleRender();
                    TouchStateManager.getInstance().setIdle();
                }
            });
            setZoomScale(PdfPageView.MIN_SCALE);
            content.invalidate();
            content.startAnimation(resetAnimation);
        } else
        {
            // Otherwise the matrix is reset and clamped at once, and idle is restored 250 ms later
            // through the view's handler.
            setZoomScale(PdfPageView.MIN_SCALE);
            content.clampToBounds();
            content.invalidate();
            getHandler().postDelayed(new Runnable() {

                public void run()
                {
                    TouchStateManager.getInstance().setIdle();

                }
            }, 250l);
        }
        // Both paths mark touch handling as animating here; each restores idle when its animation
        // ends or its delay passes.
        TouchStateManager.getInstance().requestState(TouchStateManager.TouchState.Animate);
    }

    /**
     * Reads only the X scale; the zoom methods here always set X and Y to the same value.
     */
    public float getScale(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTranslateX(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public float getTranslateY(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    public void applyScale(Matrix matrix, float scale)
    {
        // setScale replaces the whole matrix, so any translation is lost.
        matrix.setScale(scale, scale);
    }

    public void setZoomScale(float scale)
    {
        // Does nothing before content is set; like applyScale, it drops the current translation.
        if (content != null)
        {
            content.getPageMatrix().setScale(scale, scale);
        }
    }

    @Override
    public void syncInteractive(Matrix pageMatrix)
    {
        // Pushes the page matrix and its scale to the video overlay so it follows zoom and pan;
        // without an overlay this does nothing.
        if (interactiveView != null)
        {
            interactiveView.setTransform(pageMatrix);
            int pageHeight = interactiveView.getMeasuredHeight();
            int pageWidth = interactiveView.getMeasuredWidth();
            interactiveView.setScale(getScale(pageMatrix));
        }
    }

    @Override
    public void setInteractiveView(PageAlignment alignment, EmbeddedVideoLayout view)
    {
        // The same overlay again toggles its playback. A different one replaces the old overlay,
        // whose playback removeInteractive stops, and the new overlay has its playback toggled
        // once added.
        if (interactiveView != null && interactiveView.equals(view))
        {
            interactiveView.togglePlayback();
        } else
        {
            removeInteractive();
            interactiveView = view;
            addView(interactiveView);
            interactiveView.togglePlayback();
        }
    }

    @Override
    public MediaPlayer playAudio(final AudioPlayer audio, PageInfo pageInfo)
    {
        // The audio file is looked up in the page file's parent directory by the audio's file name
        // and the page's source index.
        audioStartTime = System.currentTimeMillis();
        File publicationDir = new File(pageInfo.getFilePath()).getParentFile();
        File audioFile = AppUtils.getDownloadedFile(publicationDir, audio.getAudioFileName(), pageInfo.getSourcePageIndex());

        // When the file is missing nothing starts; the requested audio is still recorded and the
        // current player, possibly null, is returned.
        if (audioFile.exists())
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                if (mediaController != null)
                {
                    mediaController.show();
                } else
                {
                    mediaController.hide();
                    removeView(mediaController);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaController = null;
                }
                // Asking again for the audio already playing leaves it running and returns null;
                // any other audio stops and releases the playing one.
                if (audioPlayer != null && audioPlayer.equals(audio))
                {
                    return null;
                }
                mediaController.hide();
                removeView(mediaController);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                mediaController = null;
            }

            // A player that exists but is not playing, such as a paused one, is released here
            // before a new one is created.
            if (mediaPlayer != null)
            {
                mediaController.hide();
                removeView(mediaController);
                mediaPlayer.release();
                mediaPlayer = null;
                mediaController = null;
            }

            mediaPlayer = MediaPlayer.create(getContext(), (Uri.fromFile(audioFile)));
            // MediaPlayer.create returns null when the file cannot be prepared; no controller is
            // built in that case.
            if (mediaPlayer == null)
            {
                return null;
            }

            mediaPlayer.setLooping(audio.isRepeat());

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player)
                {
                    Log.d("Tobin.Test.Audio", "onCompleteion");

                    // Only non-looping audio is torn down on completion, clearing the player, the
                    // controller and the recorded audio.
                    if (!audio.isRepeat())
                    {
                        mediaController.hide();
                        removeViewInLayout(mediaController);
                        player.release();
                        mediaPlayer = null;
                        audioPlayer = null;
                        mediaController = null;
                    }
                }
            });

            final Context context = getContext();
            mediaController = new MediaController(context);

            mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {

                @Override
                public void start()
                {
                    if (!mediaPlayer.isPlaying())
                    {
                        mediaPlayer.start();
                    }
                }

                @Override
                public void seekTo(int millis)
                {
                    mediaPlayer.seekTo(millis);
                }

                @Override
                public void pause()
                {
                    mediaPlayer.pause();

                }

                @Override
                public boolean isPlaying()
                {
                    return mediaPlayer.isPlaying();
                }

                @Override
                public int getDuration()
                {
                    return mediaPlayer.getDuration();
                }

                @Override
                public int getCurrentPosition()
                {
                    // Unlike the other methods, this tolerates a cleared player and reports
                    // position 0.
                    return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
                }

                @Override
                public boolean canSeekForward()
                {
                    return true;
                }

                @Override
                public boolean canSeekBackward()
                {
                    return true;
                }

                @Override
                public boolean canPause()
                {
                    return true;
                }

                @Override
                public int getBufferPercentage()
                {
                    return 0;
                }

                @Override
                public int getAudioSessionId()
                {
                    return 0;
                }
            });

            // The controller is anchored to this view, then playback starts and the controls are
            // shown.
            mediaController.setAnchorView(this);
            mediaController.setEnabled(true);
            mediaPlayer.start();
            mediaController.show();
        }
        audioPlayer = audio;
        return mediaPlayer;
    }

    public void showBling(final List<BlingView> views)
    {
        this.blingViews = views;

        // The work is posted to the content's render handler, so the views are added on that
        // handler's thread after this call returns.
        content.renderHandler.post(new Runnable() {
            public void run()
            {
                for (BlingView blingView : blingViews)
                {
                    ImageView imageview = blingView.getImageView();
                    if (blingView.isBling())
                    {
                        // Every bling-enabled image shares the one blingAnimation, so a single
                        // start makes them all blink together; images already attached are not
                        // added again.
                        imageview.setAnimation(blingAnimation);
                    }

                    if (imageview.getParent() == null)
                    {
                        addView(blingView.getImageView());
                    }
                }
                blingAnimation.start();
            }
        });

    }

    public void hideBling(List<BlingView> views)
    {
        // Removes the images of the list stored by showBling; since showBling kept its caller's
        // list itself, clearing it also empties that list for that caller.
        for (BlingView blingView : blingViews)
        {
            removeView(blingView.getImageView());
        }
        this.blingViews.clear();
    }

    public void onRecycle()
    {
        
    }

    public void removeInteractive()
    {
        if (interactiveView != null)
        {
            // Playback is stopped before the overlay is detached, and the field is cleared so a
            // later setInteractiveView adds the view anew.
            interactiveView.stopPlayback();
            removeView(interactiveView);
            interactiveView = null;
        }
    }

    public void stopAudio()
    {
        if (mediaPlayer != null)
        {
            mediaController.hide();
            removeView(mediaController);

            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            // The player is stopped and released here, but audioPlayer stays set.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void clearBlock()
    {
        // Resets zoom only when the content reports it is zoomed.
        if (content.isZoomed())
        {
            zoomOut();
        }
        Log.d("testPage", "clearBlock");
    }

    public boolean containsPage(PageInfo page)
    {
        return content.isPageInRange(page);
    }

    public void refreshContent()
    {
        content.loadActivePage();
    }

    public void setColorFilter(ColorMatrixColorFilter colorMatrixColorFilter)
    {
        content.applyColorFilter(colorMatrixColorFilter);
    }

}
