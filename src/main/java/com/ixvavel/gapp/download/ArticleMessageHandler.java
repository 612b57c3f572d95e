/*
 * Applies UI changes for an article's web view that download code requests by message: it creates,
 * advances and positions progress wheels over images, swaps a loaded image in through JavaScript,
 * and adds audio icons and player setup for page records. Views are found again by ids built from
 * a prefix plus a number ("55555" plus page margin for wheels, "1111" plus page id for icons,
 * "2222" plus page id for players), so every step touching the same item must use the same prefix.
 * All handling runs on the main thread.
 */
package com.ixvavel.gapp.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixvavel.gapp.R;
import com.ixvavel.gapp.audio.VideoPlayerView;
import com.ixvavel.gapp.model.PageRecord;
import com.ixvavel.gapp.model.ReaderSettings;
import com.ixvavel.gapp.ui.views.ArticleWebView;
import com.ixvavel.gapp.ui.widget.ProgressWheel;
import com.ixvavel.gapp.ui.widget.ViewPager;
import com.ixvavel.gapp.util.LogUtil;

import java.util.ArrayList;

public class ArticleMessageHandler extends Handler {
    public static final int MSG_CREATE_WHEEL = 0;
    public static final int MSG_UPDATE_WHEEL = 1;
    public static final int MSG_REPLACE_IMAGE = 2;
    public static final int MSG_ATTACH_CLICKS = 3;
    public static final int MSG_LAYOUT_WHEELS = 4;
    public static ArrayList<ReaderSettings> pendingImages;

    Context context;
    WebView webView;
    /**
     * Most recently created wheel; cleared when that same wheel reaches 360 and is removed.
     */
    ProgressWheel wheel;

    private ArticleWebView.ArticleListener clickListener;

    public ArticleMessageHandler(Context context, WebView webView) {
        // Bound to the main looper, so messages sent from worker threads are handled on the UI
        // thread where views may be changed.
        super(Looper.getMainLooper());
        this.context = context;
        this.webView = webView;
    }

    public void setClickListener(ArticleWebView.ArticleListener listener) {
        clickListener = listener;
    }

    @Override
    public void handleMessage(Message message) {

        switch (message.what) {
            case MSG_REPLACE_IMAGE:
                replaceLazyImage((ReaderSettings) message.obj);
                break;

            case MSG_UPDATE_WHEEL:
                updateWheel(message.arg1, (ReaderSettings) message.obj);
                break;

            case MSG_CREATE_WHEEL:
                createWheel((ReaderSettings) message.obj);
                break;
            case MSG_ATTACH_CLICKS:
                // The message carries the page records; icons are attached before players are
                // started for the same records.
                PageRecord[] LazyElements = (PageRecord[]) message.obj;
                attachImageClicks(LazyElements);
                startAudioPlayers(LazyElements);
                break;

             case MSG_LAYOUT_WHEELS:
                layoutWheels((ArrayList<ReaderSettings>) message.obj);
                break;

            default:
                super.handleMessage(message);
                break;
        }
    }

    private void replaceLazyImage(ReaderSettings asset) {
        if (webView != null) {
            // For "Images/pic.png.___.svg" this yields "pic.png", the name the page script is
            // asked to swap in.
            String imageName = asset.getFontFamily().replace(".___.svg", "").replace("Images/", "");
            webView.loadUrl("javascript:app.replaceLazyImage('" + imageName + "', 0);");
        }
    }

    private void updateWheel(int angle, ReaderSettings asset) {
        if (webView == null) {
            return;
        }

        // Rebuilds the id used by createWheel; a page margin of 12 gives id 5555512, and the
        // concatenated digits must fit an int or parseInt throws.
        ProgressWheel wheel = (ProgressWheel) webView.findViewById(Integer.parseInt("55555" + asset.getPageMargin()));
        if (wheel == null) {
            return;
        }

        angle = angle * 360 / 360;

        wheel.setProgress(angle);

        // Senders scale progress 0..1 to 0..360, so 360 means the download finished and the wheel
        // is taken off the web view.
        if (angle == 360) {
            webView.removeView(wheel);
            if (this.wheel == wheel) {
                this.wheel = null;
            }
        }
    }

    /**
     * Moves wheels already on the web view to the positions createWheel would give them now;
     * assets whose wheel is not found are skipped, and a null or empty list does nothing.
     */
    public void layoutWheels(ArrayList<ReaderSettings> assets) {
        if (assets == null || assets.size() < 1) {
            return;
        }

        for (ReaderSettings asset : assets) {

            // Only assets whose letter spacing and brightness both exceed 60 get a wheel in
            // createWheel, so no others are looked up.
            if (asset.getLetterSpacing() > 60 && asset.getBrightness() > 60) {

                ProgressWheel wheel = (ProgressWheel) webView.findViewById(Integer.parseInt("55555" + asset.getPageMargin()));
                if (wheel == null) {
                    continue;
                }

                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int offsetX = (int) (asset.getLetterSpacing() * metrics.density / 2);
                int offsetY = (int) (asset.getBrightness() * metrics.density / 2);
                int dim = (int) (60 * metrics.density);
                int margin = dim / 2;

                // With density 2, line spacing 10, paragraph spacing 20, letter spacing 200 and
                // brightness 100: dim 120, margin 60, x = 20 - 60 + 200 = 160 and y = 40 - 60 +
                // 100 = 80, so the 120 pixel wheel is centred at (220, 140), the middle of the 200
                // by 100 box scaled by density.
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    dim,
                    dim,
                    (int) (asset.getLineSpacing() * metrics.density) - margin + offsetX,
                    (int) (asset.getParagraphSpacing() * metrics.density) - margin + offsetY);

                wheel.setLayoutParams(params);
            }
        }
    }
    /**
     * Builds a 60 dp wheel with a 4.5 dp bar and 0.75 dp rim, gives it the page margin id and
     * places it as layoutWheels does; it is also kept in the wheel field.
     */
    private void createWheel(ReaderSettings asset) {
        if (asset.getLetterSpacing() > 60 && asset.getBrightness() > 60) {

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int spin = (int) (4.5f * metrics.density);
            wheel = new ProgressWheel(context, null);
            wheel.setId(Integer.parseInt("55555" + asset.getPageMargin()));
            wheel.setBarColor(context.getResources().getColor(R.color.progress_bar));
            wheel.setBarWidth(spin);
            wheel.setRimColor(context.getResources().getColor(R.color.progress_rim));
            int barThickness = (int) (0.75f * metrics.density);
            wheel.setRimWidth(barThickness);
            int offsetX = (int) (asset.getLetterSpacing() * metrics.density / 2);
            int offsetY = (int) (asset.getBrightness() * metrics.density / 2);
            int dim = (int) (60 * metrics.density);
            int margin = dim / 2;

            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    dim,
                    dim,
                    (int) (asset.getLineSpacing() * metrics.density) - margin + offsetX,
                    (int) (asset.getParagraphSpacing() * metrics.density) - margin + offsetY);

            wheel.setLayoutParams(params);
            webView.addView(wheel);
        }
    }

    /**
     * Centres a 60 dp square on the record's margins, which are used as pixels without density
     * scaling: left and top give the corner, right and bottom act as width and height. With
     * density 2 and margins left 100, top 200, right 80, bottom 40, the result is 120 by 120 at
     * (80, 160).
     */
    private AbsoluteLayout.LayoutParams buildLayoutParams(PageRecord record) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int offsetX = record.margins.getRight() / 2;
        int offsetY = record.margins.getBottom() / 2;
        int dim = (int) (60 * metrics.density);
        int margin = dim / 2;

        return new AbsoluteLayout.LayoutParams(
                dim,
                dim,
                record.margins.getLeft() - margin + offsetX,
                record.margins.getTop() - margin + offsetY);
    }

    /**
     * Gives every record with a non-empty note an audio icon with id "1111" plus its page id,
     * creating it only when none exists; in both cases the click listener and position are
     * replaced, so repeated calls add no duplicate views.
     */
    private void attachImageClicks(PageRecord[] records) {
        if (records == null) {
            return;
        }

        for (int i = 0; i < records.length; i++) {
            if (records[i].getNote() == null || records[i].getNote().equals("")) {
                continue;
            }

            // Final copy for the click listener, which needs the record when it fires later.
            final PageRecord record = records[i];
            ImageView imageView = (ImageView) webView.findViewById(Integer.parseInt("1111" + records[i].getPageId()));

            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setId(Integer.parseInt("1111" + records[i].getPageId()));
                imageView.setImageResource(R.drawable.audio_icon);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.debug("123", "You touch on image view" + 1);
                        if (clickListener != null) {
                            // Other playing audio on this page is stopped before the click is
                            // passed on; without a listener nothing happens.
                            stopOtherAudio(records, record);
                            clickListener.onUrlClicked(ArticleMessageHandler.this.webView, record.getNote(), record);
                        }
                    }
                });
                imageView.setLayoutParams(buildLayoutParams(record));
                webView.addView(imageView);
            }
            else {
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.debug("123", "You touch on image view" + 1);
                        if (clickListener != null) {
                            stopOtherAudio(records, record);
                            clickListener.onUrlClicked(ArticleMessageHandler.this.webView, record.getNote(), record);
                        }
                    }
                });
                imageView.setLayoutParams(buildLayoutParams(record));
            }
        }
    }

    /**
     * Stops players on the pager pages next to the current one; a neighbour whose view is not
     * attached yields null and is skipped.
     */
    private void preloadAdjacentPages() {
        Activity currentActivity = ((ArticleWebView) webView).getActivity();
        if (currentActivity != null) {
            ViewPager pager = (ViewPager) currentActivity.findViewById(R.id.pager);
            if (pager != null) {
                if (pager.getCurrentItem() > 1) {
                    ArticleWebView view = getPageView(pager, pager.getCurrentItem() - 1);
                    stopAudioPlayers(view);
                }
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    ArticleWebView view = getPageView(pager, pager.getCurrentItem() + 1);
                    stopAudioPlayers(view);
                }
            }
        }
    }

    /**
     * Pages are tagged with their integer index, so a page not currently attached to the pager
     * returns null.
     */
    private ArticleWebView getPageView(ViewPager pager, int index) {
        View view = pager.findViewWithTag(index);
        if (view != null) {
            return (ArticleWebView) view.findViewById(R.id.article_web_view);
        }

        return null;
    }

    /**
     * Removes each record's player from the given page and shows that record's audio icon again;
     * the parameter hides the webView field, so only the passed page is touched.
     */
    private void stopAudioPlayers(ArticleWebView webView) {
        if (webView == null) {
            return;
        }

        PageRecord[] records = webView.getLazyElements();

        for (int i = 0; i < records.length; i++) {
            if (records[i].getNote() == null || records[i].equals("")) {
                continue;
            }

            VideoPlayerView player = findPlayer(records[i]);
            if (player != null) {
                webView.removeView(player);
                ImageView image = (ImageView) webView.findViewById(Integer.parseInt("1111" + records[i].getPageId()));
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Notes are compared by reference; only the first player found for another record is removed,
     * its icon shown again, and the loop stops.
     */
    private void stopOtherAudio(PageRecord[] records, PageRecord record) {
        for (int i = 0; i < records.length; i++) {
            if (records[i].getNote() == null || records[i].equals("")) {
                continue;
            }

            if (records[i].getNote() != record.getNote()) {
                VideoPlayerView player = findPlayer(records[i]);
                if (player != null) {
                    webView.removeView(player);
                    ImageView image = (ImageView) webView.findViewById(Integer.parseInt("1111" + records[i].getPageId()));
                    if (image != null) {
                        image.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    private VideoPlayerView findPlayer(PageRecord record) {
        try {
            return (VideoPlayerView) webView.findViewById(Integer.parseInt("2222" + record.getPageId()));
        } catch (NumberFormatException e) {
            // a page id whose concatenated value exceeds the int range cannot be a player id
            return null;
        }
    }

    /**
     * Binds each record to its existing player view and starts it; records without a player are
     * left alone, and a null array does nothing.
     */
    private void startAudioPlayers(PageRecord[] records) {
        if (records == null) {
            return;
        }

        for (int i = 0; i < records.length; i++) {
            VideoPlayerView player = findPlayer(records[i]);
            if (player != null) {
                player.setItem(records[i]);
                player.markStarted();
                player.applyLayoutParams();
                player.scrollToItem(true);
                // Scrolling one pixel and back leaves the position unchanged, but each scrollTo to
                // a new position runs the web view's scroll-change handling.
                webView.scrollTo(webView.getScrollX() + 1, webView.getScrollY() + 1);
                webView.scrollTo(webView.getScrollX() - 1, webView.getScrollY() - 1);
            }
        }
    }
}
