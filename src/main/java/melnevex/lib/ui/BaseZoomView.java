package melnevex.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;

import melnevex.lib.ui.custom.PageViewListener;

/**
 * BaseZoomView extends custom view wrapper
 */
public abstract class BaseZoomView extends View implements GestureDetector.OnGestureListener {
    /**
     * Translate duration in ms per 100 px of travel. For example, a 250 px pull lasts 250 / 100 *
     * 80 = 200 ms.
     */
    private final static float ZOOM_DURATION_FACTOR = 80.0f;
    ScaleAnimation scaleAnimation;
    AnimationSet animationSet;
    Transformation transformation;
    TranslateAnimation translateAnimation;
    private GestureDetector gestureDetector;
    private float touchStartY = 0;
    private float touchStartX = 0;
    private int pendingState = 0;
    private boolean animating;
    protected Matrix zoomMatrix = new Matrix();
    private Matrix startMatrix;
    private boolean gestureHandled = false;
    private float downX;
    private float downY;
    private float secondDownX;
    private float secondDownY;
    private boolean secondPointerDown = false;
    private float focusX;
    private float focusY;
    private boolean pinching = false;

    public BaseZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fills the parent when hosted in a Gallery.
        this.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        setFocusable(true);
        // The detector only sees the down and up events forwarded from onTouchEvent, and only
        // while no move has been handled. So it reports taps, not drags.
        gestureDetector = new GestureDetector(this);

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles zoom: when already zoomed, it animates back to 1x; otherwise
                // it animates to 2x around the tap point.
                float zoomed = getScale(zoomMatrix);
                if (zoomed > 1.000f) {
                    animateReset();
                } else {

                    new Handler();
                    scaleAnimation = new ScaleAnimation(zoomed, 2, zoomed, 2,
                            e.getX(), e.getY());
                    scaleAnimation.setDuration(500);

                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {
                            animating = true;
                        }

                        @Override public void onAnimationRepeat(Animation animation) {

                        }

                        @Override public void onAnimationEnd(Animation animation) {
                            animation.reset();
                            clearAnimation();
                            // zoomMatrix changes only when the animation ends. The animation
                            // itself is purely visual.
                            zoomMatrix.setScale(2, 2, e.getX(), e.getY());
                            onDraw(new Canvas());
                            animating = false;
                        }
                    });

                    startAnimation(scaleAnimation);
                }

                return false;
            }

            @Override public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    private static final void resetMatrix(Matrix matrix) {
        matrix.setTranslate(0, 0);
        // setScale replaces the whole matrix, so the result is the identity and the translate
        // before it has no lasting effect.
        matrix.setScale(1, 1);
    }

    @Override protected void onDraw(Canvas canvas) {}

    public boolean isAnimating() {
        return animating;
    }

    public float getTranslateX(Matrix target) {
        float translateX;
        // Index 2 is Matrix.MTRANS_X; index 5 below is Matrix.MTRANS_Y.
        float[] values = new float[9];
        target.getValues(values);
        translateX = values[2];
        return translateX;
    }

    public float getTranslateY(Matrix target) {
        float translateY;
        float[] values = new float[9];
        target.getValues(values);
        translateY = values[5];
        return translateY;
    }

    protected float getScale(Matrix target) {
        float scale;
        float[] values = new float[9];
        target.getValues(values);
        // Reads only the X scale, which assumes uniform scale and no rotation.
        scale = values[Matrix.MSCALE_X];
        return scale;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {

        // Touches are ignored while any zoom or translate animation runs.
        if (animating) return false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                System.out.println("move");
                gestureHandled = true;
                handleMove(event);
                break;

            case MotionEvent.ACTION_DOWN:
            // ACTION_POINTER_2_DOWN is the second finger landing, which is the start of a pinch.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                System.out.println("down : " + action);
                if (!gestureHandled) {
                    gestureDetector.onTouchEvent(event);
                }
                startMatrix = new Matrix(zoomMatrix);
                touchStartX = event.getX();
                touchStartY = event.getY();
                // downX == 0 stands for "no first pointer recorded yet". A touch exactly at x = 0
                // counts as no first pointer.
                if (downX != 0) {
                    if (event.getPointerCount() > 1) {
                        secondDownX = event.getX(1);
                        secondDownY = event.getY(1);
                    } else {
                        secondDownX = event.getX();
                        secondDownY = event.getY();
                    }
                    secondPointerDown = true;
                } else {
                    downX = event.getX();
                    downY = event.getY();
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_CANCEL:
                System.out.println("up");
                // Touch state is cleared only when the last pointer lifts. Lifting one finger of a
                // pinch keeps the gesture going.
                if (event.getPointerCount() == 1) {
                    if (!gestureHandled) {
                        gestureDetector.onTouchEvent(event);
                    }
                    resetTouchState();
                }
                gestureHandled = false;
                // After each up or cancel, the zoom is clamped to the 1x to 4x range and the
                // content is pulled back to the view edges.
                calculatePosition();
                return false;
            default:
                System.out.println("orther");
                break;
        }
        return true;
    }

    private void resetTouchState() {
        downX = 0;
        downY = 0;
        secondDownX = 0;
        secondDownY = 0;
        secondPointerDown = false;
        pinching = false;
    }

    private void handleMove(MotionEvent event) {

        float newX = event.getX(0);
        float newY = event.getY(0);
        float zoomed = getScale(zoomMatrix);

        if (event.getPointerCount() > 1) {
            if (secondPointerDown) {
                float newSecondX = event.getX(1);
                float newSecondY = event.getY(1);
                pinching = true;
                // The pinch ratio is applied incrementally. For example, with fingers 100 px apart
                // before and 150 px now, postScale is 1.5. The new distance then becomes the
                // baseline, so successive moves compound.
                double distanceDown = Math.sqrt(
                        Math.pow(secondDownX - downX, 2) + Math.pow(secondDownY - downY, 2));
                double distanceMove = Math.sqrt(
                        Math.pow(newSecondX - newX, 2) + Math.pow(newSecondY - newY, 2));
                if (Math.abs(distanceMove - distanceDown) > 0) {
                    downX = newX;
                    downY = newY;
                    secondDownX = newSecondX;
                    secondDownY = newSecondY;
                    float scale = (float) (distanceMove / distanceDown);
                    focusX = (newSecondX + newX) / 2;
                    focusY = (newSecondY + newY) / 2;
                    zoomMatrix.postScale(scale, scale, focusX, focusY);
                    invalidate();
                }
            }
        } else {
            // One-finger pan happens only while zoomed and when no pinch occurred in this gesture.
            // The offset is measured from startMatrix, captured at down, so repeated moves do not
            // accumulate.
            if (zoomed > 1 && !pinching) {
                secondPointerDown = false;
                final float translateX = newX - touchStartX;
                final float translateY = newY - touchStartY;
                Matrix newMatrix = new Matrix(startMatrix);
                newMatrix.postTranslate(translateX, translateY);
                zoomMatrix = newMatrix;
                invalidate();
            }
        }
    }

    public int[] computeFitSize(final int mImageWidth, final int mImageHeight, final int viewWidth, final int viewHeight) {
        int[] size = new int[2];
        // Cross-multiplying compares the two aspect ratios without division. For example, an image
        // of 2000x1000 in a 1080x1920 view fits the width and gives 1080x540. The products must
        // fit in an int.
        boolean fitWidth = mImageWidth * viewHeight > viewWidth * mImageHeight;
        if (fitWidth) {
            size[0] = viewWidth;
            size[1] = viewWidth * mImageHeight / mImageWidth;
        } else {
            size[0] = viewHeight * mImageWidth / mImageHeight;
            size[1] = viewHeight;
        }
        return size;
    }


    public abstract void attachListener(PageViewListener listener);

    private void calculatePosition() {

        System.out.println("caluratePosition");
        RectF frame = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(frame);
        float left = frame.left;
        float top = frame.top;
        float right = frame.right;
        float bottom = frame.bottom;
        float zoomed = getScale(zoomMatrix);

        // Zoom is capped at 4x. For example, at 6x diffScale is 0.667, which brings the matrix
        // back to 4x around the last pinch focus.
        if (zoomed > 4) {
            float diffScale = 4 / zoomed;
            float transScale = (zoomed - 4) * diffScale;
            animateScale(transScale, transScale, 1, 1, focusX, focusY);


            zoomMatrix.postScale(diffScale, diffScale, focusX, focusY);
        } else if (zoomed < 1) {
            System.out.println("animated zoom out of leng");
            animateReset();
        } else {
            boolean fitXAxix = false;
            float pullX = 0;
            // If the scaled frame leaves a gap at the left or right edge, it is pulled back flush.
            // The left edge is checked first.
            if (left > 0) {
                fitXAxix = true;
                pullX = -left;
            } else if (right < getWidth()) {
                fitXAxix = true;
                pullX = getWidth() - right;
            }

            boolean fitYAxix = false;
            float pullY = 0;
            if (top > 0) {
                fitYAxix = true;
                pullY = -top;
            } else if (bottom < getHeight()) {
                fitYAxix = true;
                pullY = getHeight() - bottom;
            }

            if (fitXAxix || fitYAxix) {
                // The animation runs before the matrix is updated. Its start offset is -pull, so
                // it starts from the old position.
                animateTranslate(0, 0, pullX, pullY);
                Matrix newMatrix = new Matrix(zoomMatrix);
                newMatrix.postTranslate(pullX, pullY);
                zoomMatrix = newMatrix;
            }
        }
    }

    private double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));

    }

    private void animateScale(
            float fromX, float fromY,
            float toX, float toY,
            float pivotX, float pivotY) {
        if (!animating) {
            scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
            scaleAnimation.setDuration(500);
            scaleAnimation.setFillEnabled(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    animation.reset();
                    clearAnimation();
                    onDraw(new Canvas());
                    animating = false;
                }
            });

            startAnimation(scaleAnimation);
        }
    }

    private void animateTranslate(float pullHeight, float pullWidth, float offsetX, float offsetY) {
        if (!animating) {
            // The animation runs from -offset back to 0, matching the already-moved matrix. The
            // view slides from its old place to its new one.
            translateAnimation = new TranslateAnimation(-offsetX, pullHeight, -offsetY, pullWidth);

            long durationTranslate =
                    (long) ((distance(pullHeight, pullWidth, offsetX, offsetY) / 100) * ZOOM_DURATION_FACTOR);
            translateAnimation.setDuration(durationTranslate);
            translateAnimation.setFillEnabled(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
            startAnimation(translateAnimation);
        }
    }

    private void animateReset() {

        if (!animating) {
            float distantScale = getScale(zoomMatrix);
            // The animation starts from the current scale and translation, and the matrix is reset
            // right after it starts. So the drawn state is already the identity when it ends.
            scaleAnimation = new ScaleAnimation(distantScale, 1, distantScale, 1);
            translateAnimation = new TranslateAnimation(getTranslateX(zoomMatrix), 0,
                    getTranslateY(zoomMatrix), 0);

            animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setFillEnabled(true);
            animationSet.setDuration(500);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
            startAnimation(animationSet);
            resetMatrix(zoomMatrix);
        }
    }

    /**
     * Decodes a resource bitmap subsampled by powers of two down to about the given size.
     */
    private Bitmap loadScaledBitmap(int resource, int screenWidth, int screenHeight) {
        // The first decode reads only the image dimensions, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resource, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int samplesize = 1;

        // The sample size doubles while both halves still cover the target. For example, a
        // 4000x3000 image for a 1000x700 screen gives 4, which decodes to 1000x750.
        while (true) {
            if (width / 2 < screenWidth || height / 2 < screenHeight) {
                break;
            }
            width /= 2;
            height /= 2;
            samplesize *= 2;
        }

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inSampleSize = samplesize;
        return BitmapFactory.decodeResource(getResources(), resource, options1);
    }


    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onZoomReset() {}

    @Override public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override public void onLongPress(MotionEvent e) {

    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override public void onShowPress(MotionEvent e) {

    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean isZoomed() {
        // Any X scale above exactly 1 counts as zoomed.
        return getScale(zoomMatrix) > 1.000f;

    }
}
