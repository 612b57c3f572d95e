/*
 * Builds Universal Tween Engine timelines that move a set of image views out from a centre view
 * and back. playOpen and playClose read the views and target coordinates from the TweenSpinnerInfo
 * list and build one parallel timeline that holds a delayed sequence per view. They record the
 * timeline's full duration as progress and return it without starting it. The rotation tweens
 * inside are started in the shared TweenManager as they are created. playClose ends with a
 * callback that hides every view collected in imageViews. The spinner list and centre view are set
 * only by the four-argument constructor.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import melnevex.lib.data.ui.TweenSpinnerInfo;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Linear;

public class TweenAnimator
{
    /**
     * Uses this object's toString, so log lines can be told apart per instance.
     */
    private final String tag = this.toString();
    Context context;
    ArrayList<TweenSpinnerInfo> spinnerInfos;
    /**
     * The manager the rotation tweens are started in.
     */
    private TweenManager tweenManager;
    /**
     * Full duration of the last timeline built, in the same time units given to the tweens.
     * getProgress returns it.
     */
    private float progress;
    private boolean enabled = true;
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ImageView centerView;
    TweenSpinnerInfo spinnerInfo;

    public TweenAnimator(Context context, TweenManager manager)
    {
        this.context = context;
        this.tweenManager = manager;
    }

    public TweenAnimator(Context context,TweenManager manager, ArrayList<TweenSpinnerInfo> spinnerInfos, ImageView centerView)
    {
        this.context = context;
        this.spinnerInfos = spinnerInfos;
        this.tweenManager = manager;
        this.centerView = centerView;
    }


    public Timeline playOpen()
    {
        // Cleared on every build, so the end callback hides only the views collected by the latest
        // playOpen or playClose.
        imageViews.clear();
        int len = spinnerInfos.size();

        //group all
        Timeline all = Timeline.createParallel();

        for (int i = 0; i < len; i++)
        {
            TweenSpinnerInfo info = spinnerInfos.get(i);
            Log.i("hello", info.toString());
            ImageView mImgView = info.getmImgView();
            mImgView.setVisibility(View.VISIBLE);
            imageViews.add(mImgView);
                float[] t = info.getmTargetXY();
                // Each view starts from the centre view's x and y as they are when the timeline is
                // built, not when it plays.
                float[] sp = new float[]{centerView.getX(), centerView.getY()};
                mImgView.setX(sp[0]);
                mImgView.setY(sp[1]);

                // Type-3 tween toward the target pair over 0.55 with Back.OUT easing.
                Tween tarMove = Tween.to(mImgView, 3, 0.55f).ease(Back.OUT).target(t[0], t[1]);

                // The rotation time grows with the index: view i turns from 180 to 360 in 0.25 +
                // 0.08·i, for example 0.41 for i = 2. The set and the move run in parallel with
                // it.
                Timeline g1 = Timeline.createParallel()
                        .push(createOpenTween(180, 360, mImgView, 0.25f + i*0.08f))
                        .push(createPositionTween(sp[0], sp[1], mImgView))
                        .push(tarMove);

                // Each view's group waits 0.08·i before it starts, so views start one after
                // another. With three views, the last starts at 0.16.
                all = all.push(Timeline.createSequence().pushPause(i*0.08f).push(g1));
        }
        setProgress(all.getFullDuration());
        return all;
    }

    public Timeline playClose()
    {
        imageViews.clear();
        int len = spinnerInfos.size();

        //group all
        Timeline all = Timeline.createParallel();

        Timeline centerViewTweenGroup = Timeline.createSequence();

        for (int i = 0; i < len; i++)
        {
            TweenSpinnerInfo info = spinnerInfos.get(i);
            Log.i("hello close", info.toString());
            ImageView mImgView = info.getmImgView();
            imageViews.add(mImgView);
            float[] sp = new float[]{centerView.getX(), centerView.getY()};
            float[] t = info.getmTargetXY();
            // For closing, each view starts at its target coordinates instead of at the centre.
            mImgView.setX(t[0]);
            mImgView.setY(t[1]);

            Tween tarMove = Tween.to(mImgView, 3, 0.35f).ease(Cubic.OUT).target(sp[0], sp[1]);

            // Here the steps run in sequence: set at the target, turn from 360 to 180 in 0.12,
            // then move toward the centre in 0.35 with Cubic.OUT.
            Timeline g1 = Timeline.createSequence()
                    .push(createPositionTween(t[0], t[1], mImgView))
                    .push(createOpenTween(360, 180, mImgView, 0.12f))
                    .push(tarMove);

            // The delay is reversed, so the last view waits 0.15 and view i waits 0.15 + 0.06·(len
            // − 1 − i). For example, the first of three views waits 0.27. Each view is set to the
            // centre coordinates again after its move.
            all = all.push(Timeline.createSequence().pushPause(0.06f * (len - 1 - i) + 0.15f).push(g1).push(createPositionTween(sp[0], sp[1], mImgView)));
        }

        // The hiding callback comes after the whole parallel group, so it fires only when every
        // view's sequence has finished.
        centerViewTweenGroup.push(all).push(Tween.call(endCallback));
        setProgress(centerViewTweenGroup.getFullDuration());
        return centerViewTweenGroup;
    }

    /**
     * Hides the views collected by the last build. playOpen makes them visible again.
     */
    private TweenCallback endCallback = new TweenCallback()
    {
        @Override
        public void onEvent(int type, BaseTween<?> source)
        {
            Log.i(tag, "mArrImageview Callback");
            for(ImageView imageView : imageViews){
                imageView.setVisibility(View.INVISIBLE);
                Log.i(tag, "mArrImageview invisible :" + imageView.toString());
            }
        }
    };

    public float getProgress()
    {
        return progress;
    }

    private void setProgress(float progress)
    {
        this.progress = progress;
    }


    /**
     * Starts a tween in the manager that sets type 4 to rotateFrom. It then returns a second
     * tween, also already started in the manager, that goes to rotateTo over time with linear
     * easing.
     */
    public Tween createOpenTween(int rotateFrom, int rotateTo, ImageView mImgView, float time)
    {
        Tween tween1 = Tween.set(mImgView, 4)
                .target(rotateFrom)
                .start(tweenManager);

        return Tween.to(mImgView, 4, time)
                .ease(Linear.INOUT)
                .target(rotateTo)
                .start(tweenManager);
    }

    /**
     * Builds the same pair of started tweens as createOpenTween.
     */
    public Tween createCloseTween(int rotateFrom, int rotateTo, ImageView mImgView, float time)
    {
        Tween tween1 = Tween.set(mImgView, 4)
                .target(rotateFrom)
                .start(tweenManager);

        return Tween.to(mImgView, 4, time)
                .ease(Linear.INOUT)
                .target(rotateTo)
                .start(tweenManager);
    }

    /**
     * Returns an unstarted tween that sets type 3 to (x, y) instantly when its timeline reaches
     * it.
     */
    private Tween createPositionTween(float x, float y, ImageView mImgView){
       return Tween.set(mImgView, 3).target(x, y);
    }



}
