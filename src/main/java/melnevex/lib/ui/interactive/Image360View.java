package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.ui.PdfPageView;

/**
 * A 360 degree image on a page: a row of frames of one object, turned by dragging across it or
 * turning by itself. The page draws it into its own canvas, in the widget's frame.
 */
public class Image360View implements InteractiveHitArea {

    private static final long ROTATE_MS = 80;
    private static final int PIXELS_PER_FRAME = 12;

    private final List<Bitmap> frames;
    private final RectF frameRect;
    private final Handler renderHandler;
    private int current;
    private float lastX;
    private float dragged;
    private boolean rotating;

    private final Runnable rotate = new Runnable() {
        @Override
        public void run() {
            if (!rotating || frames.isEmpty()) {
                return;
            }
            showFrame(current + 1);
            renderHandler.postDelayed(this, ROTATE_MS);
        }
    };

    public Image360View(Context context, List<Bitmap> frames, ImageView360 widget, Handler renderHandler) {
        this.frames = new ArrayList<>(frames);
        this.frameRect = widget.getFrameRect();
        this.renderHandler = renderHandler;
    }

    private void showFrame(int index) {
        if (frames.isEmpty()) {
            return;
        }
        current = ((index % frames.size()) + frames.size()) % frames.size();
        renderHandler.sendEmptyMessage(PdfPageView.MSG_INVALIDATE);
    }

    public void startAutoRotate() {
        if (!rotating) {
            rotating = true;
            renderHandler.postDelayed(rotate, ROTATE_MS);
        }
    }

    public void stopAutoRotate() {
        rotating = false;
        renderHandler.removeCallbacks(rotate);
    }

    public void draw(Canvas canvas) {
        if (frames.isEmpty() || frameRect == null) {
            return;
        }
        Bitmap bitmap = frames.get(current);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, frameRect, null);
        }
    }

    /** A touch on the widget: pressing stops the turning, moving turns the object by hand. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                onDrag(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onRelease(event.getX(), event.getY());
            default:
                return false;
        }
    }

    public boolean onDown(float x, float y) {
        stopAutoRotate();
        lastX = x;
        dragged = 0;
        return true;
    }

    /** A scroll of the page by this distance, turned into frames. */
    public void onPress(int distanceX, int distanceY) {
        dragged += distanceX;
        turnBy();
    }

    @Override
    public void onDrag(float x, float y) {
        dragged += lastX - x;
        lastX = x;
        turnBy();
    }

    private void turnBy() {
        int steps = (int) (dragged / PIXELS_PER_FRAME);
        if (steps != 0) {
            dragged -= steps * PIXELS_PER_FRAME;
            showFrame(current + steps);
        }
    }

    @Override
    public boolean onRelease(float x, float y) {
        dragged = 0;
        return true;
    }

    /** Lets the frames go when the page leaves the screen. */
    public void clearFrames() {
        stopAutoRotate();
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames.clear();
    }
}
