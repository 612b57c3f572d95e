/*
 * Callback contract between a page's content and the view hosting it, covering media, bling
 * overlays, zoom taps and interactive video; PageView implements it and hands itself to its
 * PdfPageView.
 */
package melnevex.lib.ui.custom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.ui.interactive.EmbeddedVideoLayout;

public interface PageViewListener
{
    public enum PageAlignment
    {
        Left, Center, Right
    }

    /**
     * In PageView, returns the started player, or null when the same audio is already playing or a
     * player cannot be created.
     */
    MediaPlayer playAudio(AudioPlayer audioPlayer, PageInfo pageInfo);

    void stopAudio();

    void showBling(List<BlingView> blingViews);

    void hideBling(List<BlingView> blingViews);

    void onLayoutWidgets(PageAlignment alignment, RectF rectF, List<ImageWidget> imageWidgets, PageInfo pageInfo);

    void onRecycle();

    void clearBlock();

    void setInteractiveView(PageAlignment alignment, EmbeddedVideoLayout view);

    void syncInteractive(Matrix matrix);

    void setAlignment(boolean hasFocus, PageAlignment alignment);

    void removeInteractive();

    void onSingleTap(MotionEvent e);

    void onDoubleTap(MotionEvent e);
}
