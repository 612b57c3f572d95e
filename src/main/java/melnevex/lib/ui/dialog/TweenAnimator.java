package melnevex.lib.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import melnevex.lib.data.ui.TweenSpinnerInfo;

/**
 * Builds the open and close tween groups for the spinner image views radiating from centerView.
 */
public class TweenAnimator
{
    private final String tag = this.toString();
    Context context;
    ArrayList<TweenSpinnerInfo> spinnerInfos;
    /**
     * Receives callbacks from the rotation tweens.
     */
    private b.a.i_2 tweenListener;
    private float progress;
    private boolean enabled = true;
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ImageView centerView;
    TweenSpinnerInfo spinnerInfo;

    public TweenAnimator(Context context, b.a.i_2 listener)
    {
        this.context = context;
        this.tweenListener = listener;
    }

    public TweenAnimator(Context context,b.a.i_2 listener, ArrayList<TweenSpinnerInfo> spinnerInfos, ImageView centerView)
    {
        this.context = context;
        this.spinnerInfos = spinnerInfos;
        this.tweenListener = listener;
        this.centerView = centerView;
    }


    /**
     * Every view starts at centerView's position and is staggered by 0.08 s per index, so item 3
     * starts 0.24 s in.
     */
    public b.a.c_2 playOpen()
    {
        // Cleared so that only the views from this run are hidden by a later close callback.
        imageViews.clear();
        int len = spinnerInfos.size();

        //group all
        b.a.c_2 all = b.a.c_2.A();

        for (int i = 0; i < len; i++)
        {
            TweenSpinnerInfo info = spinnerInfos.get(i);
            Log.i("hello", info.toString());
            ImageView mImgView = info.getmImgView();
            mImgView.setVisibility(View.VISIBLE);
            imageViews.add(mImgView);
                float[] t = info.getmTargetXY();
                float[] sp = new float[]{centerView.getX(), centerView.getY()};
                mImgView.setX(sp[0]);
                mImgView.setY(sp[1]);

                b.a.d_2 tarMove = b.a.d_2.a(mImgView, 3, 0.55f).a(b.a.a.a_2.b).a(t[0], t[1]);

                // The rotation time also grows with the index, for example 0.25 + 2 × 0.08 = 0.41
                // s for item 2.
                b.a.c_2 g1 = b.a.c_2.A()
                        .a(createOpenTween(180, 360, mImgView, 0.25f + i*0.08f))
                        .a(createPositionTween(sp[0], sp[1], mImgView))
                        .a(tarMove);

                all = all.a(b.a.c_2.z().d(i*0.08f).a(g1));
        }
        setProgress(all.i());
        return all;
    }

    /**
     * The views start at their targets and move back to the centre; the delay runs in reverse
     * order, so the last item begins at 0.15 s.
     */
    public b.a.c_2 playClose()
    {
        imageViews.clear();
        int len = spinnerInfos.size();

        //group all
        b.a.c_2 all = b.a.c_2.A();

        b.a.c_2 centerViewTweenGroup = b.a.c_2.z();

        for (int i = 0; i < len; i++)
        {
            TweenSpinnerInfo info = spinnerInfos.get(i);
            Log.i("hello close", info.toString());
            ImageView mImgView = info.getmImgView();
            imageViews.add(mImgView);
            float[] sp = new float[]{centerView.getX(), centerView.getY()};
            float[] t = info.getmTargetXY();
            mImgView.setX(t[0]);
            mImgView.setY(t[1]);

            b.a.d_2 tarMove = b.a.d_2.a(mImgView, 3, 0.35f).a(b.a.a.d_2.b).a(sp[0], sp[1]);

            b.a.c_2 g1 = b.a.c_2.z()
                    .a(createPositionTween(t[0], t[1], mImgView))
                    .a(createOpenTween(360, 180, mImgView, 0.12f))
                    .a(tarMove);

            // For len 4, item 0 is delayed 0.06 × 3 + 0.15 = 0.33 s.
            all = all.a(b.a.c_2.z().d(0.06f * (len - 1 - i) + 0.15f).a(g1).a(createPositionTween(sp[0], sp[1], mImgView)));
        }

        // endCallback is appended after all the per-item groups.
        centerViewTweenGroup.a(all).a(b.a.d_2.b(endCallback));
        setProgress(centerViewTweenGroup.i());
        return centerViewTweenGroup;
    }

    /**
     * Hides every view collected by the last playOpen or playClose call.
     */
    private b.a.f_2 endCallback = new b.a.f_2()
    {
        @Override
        public void a(int totalTime, b.a.a_2<?> currentTime)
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
     * Rotation is in degrees; time is the duration of the second tween.
     */
    public b.a.d_2 createOpenTween(int rotateFrom, int rotateTo, ImageView mImgView, float time)
    {
        b.a.d_2 tween1 = (b.a.d_2) b.a.d_2.c(mImgView, 4)
                .d(rotateFrom)
                .a(tweenListener);

        return (b.a.d_2) b.a.d_2.a(mImgView, 4, time)
                .a(b.a.a.g_2.a)
                .d(rotateTo)
                .a(tweenListener);
    }

    public b.a.d_2 createCloseTween(int rotateFrom, int rotateTo, ImageView mImgView, float time)
    {
        b.a.d_2 tween1 = (b.a.d_2) b.a.d_2.c(mImgView, 4)
                .d(rotateFrom)
                .a(tweenListener);

        return (b.a.d_2) b.a.d_2.a(mImgView, 4, time)
                .a(b.a.a.g_2.a)
                .d(rotateTo)
                .a(tweenListener);
    }

    private b.a.d_2 createPositionTween(float x, float y, ImageView mImgView){
       return b.a.d_2.c(mImgView, 3).a(x, y);
    }



}
