/*
 * Shows a dialog of three images that animate in with flip_in and out with flip_out. The
 * constructor builds the window and calls bindImages, which picks the drawables, starts the entry
 * animation and routes clicks on the layout and background to onImageClick. The flipped flag gates
 * both paths: toggle() clears it and shows the dialog; a click then sets it and plays flip_out
 * before a delayed dismiss; toggle() on a set flag hides through hideAnimated. Because the
 * constructor leaves flipped true, clicks do nothing until toggle() has shown the dialog once.
 */
package melnevex.lib.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import melnevex.lib.R;

public class FlipAnimationDialog extends Dialog {
    private static final int VARIANT_STANDARD = 1;
    private static final int IMAGE_FIRST = 0;
    private static final int IMAGE_SECOND = 1;
    private static final int IMAGE_THIRD = 2;
    private static final int VARIANT_DEFAULT = 0;
    private static final int VARIANT_ALTERNATE = 2;
    private static final int VARIANT_CLASSIC = 3;
    private boolean flipped;
    /**
     * Bound to the looper of the thread that constructs the dialog, so the delayed dismiss runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private int variant;
    private Context context;
    private ImageView thirdImage;
    private ImageView secondImage;
    private ImageView firstImage;
    private int middleResId;
    private int leftResId;
    private int rightResId;
    private int alternateResId;
    private final android.view.View.OnClickListener onImageClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The flag makes repeated taps during the closing animation start it only once and
            // queue a single dismiss.
            if (!flipped) {
                flipped = true;
                // One Animation instance drives all three views, so they move in step;
                // clearAnimation first stops any flip_in that is still running.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.flip_out);
                thirdImage.clearAnimation();
                secondImage.clearAnimation();
                firstImage.clearAnimation();
                thirdImage.startAnimation(animation);
                secondImage.startAnimation(animation);
                firstImage.startAnimation(animation);
                // Dismiss once the closing animation has had time to run
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200L);
            }
        }
    };
    private final android.view.View.OnClickListener onCloseClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            FlipAnimationDialog.this.dismiss();
        }
    };

    public FlipAnimationDialog(final Context context, final int variant) {
        super(context, R.style.flip_dialog);
        middleResId = R.drawable.flip_middle;
        leftResId = R.drawable.flip_left;
        alternateResId = R.drawable.flip_alternate;
        rightResId = R.drawable.flip_right;
        flipped = true;
        this.context = context;
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or
        // the platform throws.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_flip);
        // Zero clears the window's own enter and exit animation, so the image animations carry the
        // transition alone.
        getWindow().setWindowAnimations(0);
        this.variant = variant;
        bindImages(context, variant);
    }

    private void bindImages(final Context context, final int variant) {
        firstImage = (ImageView) this.findViewById(R.id.flip_image_first);
        secondImage = (ImageView) this.findViewById(R.id.flip_image_second);
        thirdImage = (ImageView) this.findViewById(R.id.flip_image_third);
        // Every variant puts left and middle in the first two slots; only variant 2 swaps the
        // third slot to the alternate drawable. A value outside 0 to 3 matches no case and leaves
        // the images as the layout defines them.
        switch (variant) {
            case VARIANT_ALTERNATE: { // 2
                this.firstImage.setImageResource(this.leftResId);
                this.secondImage.setImageResource(this.middleResId);
                this.thirdImage.setImageResource(this.alternateResId);
                break;
            }
            case VARIANT_CLASSIC: { // 3
                this.firstImage.setImageResource(this.leftResId);
                this.secondImage.setImageResource(this.middleResId);
                this.thirdImage.setImageResource(this.rightResId);
                break;
            }
            case VARIANT_DEFAULT: { // 0
                this.firstImage.setImageResource(this.leftResId);
                this.secondImage.setImageResource(this.middleResId);
                this.thirdImage.setImageResource(this.rightResId);
                break;
            }
            case VARIANT_STANDARD: { // 1
                this.firstImage.setImageResource(this.leftResId);
                this.secondImage.setImageResource(this.middleResId);
                this.thirdImage.setImageResource(this.rightResId);
                break;
            }
        }
        final Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.flip_in);
        this.firstImage.startAnimation(loadAnimation);
        this.secondImage.startAnimation(loadAnimation);
        this.thirdImage.startAnimation(loadAnimation);
        this.findViewById(R.id.flip_layout).setOnClickListener(this.onImageClick);
        this.findViewById(R.id.flip_background).setOnClickListener(this.onImageClick);
    }

    /**
     * Starts flip_out on each image and dismisses in the same call, unlike the click path, which
     * waits 200 ms. It does not change flipped; toggle() sets the flag before calling here.
     */
    public void hideAnimated() {
        this.firstImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.flip_out));
        this.secondImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.flip_out));
        this.thirdImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.flip_out));
        this.dismiss();
    }

    /**
     * Alternates between show and hide. On a set flag it clears the flag, restarts flip_in on each
     * image and shows; otherwise it sets the flag and hides. Example: a new dialog (flag true)
     * shown by toggle() and then toggled again ends dismissed with the flag true.
     */
    public void toggle() {
        if (this.flipped) {
            this.flipped = false;
            this.firstImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.flip_in));
            this.secondImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.flip_in));
            this.thirdImage.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.flip_in));
            this.show();
            return;
        }
        this.flipped = true;
        this.hideAnimated();
    }
}
