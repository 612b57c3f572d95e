package melnevex.lib.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import melnevex.lib.AppUtils;
import melnevex.lib.BaseIssue;
import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.BlingView;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.download.ContentItem;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ui.custom.PageViewListener;
import melnevex.lib.ui.interactive.EmbeddedVideoLayout;
import melnevex.lib.ui.listener.PositionListener;

/**
 * The PDF magazine reader that PdfIssueViewer.openViewer starts. It shows the pages of the issue
 * being read (MagazineManager's current one) with the zoomable page views: one page at a time
 * upright, facing pages side by side in landscape. Pages turn by swiping, or with the previous and
 * next buttons; the contents button opens the page thumbnails to jump to a page. Pages that are
 * still downloading appear as they arrive.
 */
public class ObViewerMainView extends AppCompatActivity {

    /** The colour behind and under the pages. */
    public static int backgroundColor = Color.WHITE;

    /** Hears what the reader did in the bookmark list. */
    public interface BookmarkCallback {

        void onDialogClosed();

        void onBookmarkRemoved(int pageIndex);

        void onBookmarkEdited(UserSyncBookMarkInfo markInfo);
    }

    private static final String KEY_PAGE = "page";
    private static final long REFRESH_MS = 1000;

    private final List<PageInfo> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private BaseIssue issue;
    private ViewPager pager;
    private TextView pageLabel;
    private View bar;
    private boolean spreads;
    private int currentPage;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (reloadPages()) {
                pager.getAdapter().notifyDataSetChanged();
                showPage(currentPage);
            }
            if (!isFinishing()) {
                handler.postDelayed(this, REFRESH_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        issue = MagazineManager.getInstance().getCurrentMagazine();
        if (issue == null) {
            finish();
            return;
        }
        spreads = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        currentPage = savedInstanceState != null ? savedInstanceState.getInt(KEY_PAGE) : 0;
        reloadPages();
        setContentView(buildViews());
        showPage(currentPage);
        // The queue holds an issue that opens itself until its reader is open, then moves on.
        ContentItem active = DownloadQueue.getInstance().getActiveItem();
        if (active != null && active.getItemId().equals(issue.getInfo().getIssueCode())) {
            DownloadQueue.getInstance().scheduleProcessing();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(refresh, REFRESH_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, currentPage);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        loader.shutdownNow();
        super.onDestroy();
    }

    private View buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(backgroundColor);
        pager = new ViewPager(this);
        pager.setAdapter(new SpreadAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = firstPageOf(position);
                updateLabel();
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0xCC000000);
        Button previous = barButton("<");
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(-1);
            }
        });
        pageLabel = new TextView(this);
        pageLabel.setTextColor(Color.WHITE);
        pageLabel.setGravity(Gravity.CENTER);
        Button next = barButton(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPage(1);
            }
        });
        Button contents = barButton("Contents");
        contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContents();
            }
        });
        top.addView(previous);
        top.addView(pageLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(next);
        top.addView(contents);
        bar = top;
        root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    private Button barButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        return button;
    }

    /** Takes the pages that are on the device now, in reading order; true when they changed. */
    private boolean reloadPages() {
        List<PageInfo> source = issue.getSourceListPageInfo();
        if (source == null) {
            return false;
        }
        List<PageInfo> ready = new ArrayList<>();
        for (PageInfo page : source) {
            if (page != null && page.getFilePath() != null) {
                ready.add(page);
            }
        }
        Collections.sort(ready, new Comparator<PageInfo>() {
            @Override
            public int compare(PageInfo a, PageInfo b) {
                return Integer.compare(a.getSourcePageIndex(), b.getSourcePageIndex());
            }
        });
        if (ready.size() == pages.size()) {
            return false;
        }
        PageInfo shown = pages.isEmpty() ? null : pages.get(Math.min(currentPage, pages.size() - 1));
        pages.clear();
        pages.addAll(ready);
        for (int i = 0; shown != null && i < pages.size(); i++) {
            if (pages.get(i).getSourcePageIndex() == shown.getSourcePageIndex()) {
                currentPage = i;
                break;
            }
        }
        return true;
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Turns forward (1) or back (-1) by one screen: a page upright, a spread in landscape. */
    public void turnPage(int direction) {
        int item = pager.getCurrentItem() + direction;
        if (item >= 0 && item < pager.getAdapter().getCount()) {
            pager.setCurrentItem(item, true);
        }
    }

    /** Shows the screen that holds the page (an index into the pages in reading order). */
    public void showPage(int pageIndex) {
        if (pages.isEmpty()) {
            updateLabel();
            return;
        }
        pageIndex = Math.max(0, Math.min(pageIndex, pages.size() - 1));
        currentPage = pageIndex;
        pager.setCurrentItem(screenOf(pageIndex), false);
        updateLabel();
    }

    private void updateLabel() {
        if (pageLabel == null) {
            return;
        }
        String title = issue.getInfo() != null ? issue.getInfo().getName() : null;
        String page = pages.isEmpty() ? "" : (currentPage + 1) + " / " + pages.size();
        pageLabel.setText(title != null ? title + "  " + page : page);
    }

    /** The page thumbnails; choosing one turns to that page. */
    private void showContents() {
        if (issue.getListThumbnail() == null || issue.getListThumbnail().isEmpty()) {
            return;
        }
        ThumbnailDialog dialog = new ThumbnailDialog(this, new PositionListener() {
            @Override
            public void onPositionChanged(int sourcePageIndex, int clickedPosition) {
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).getSourcePageIndex() == sourcePageIndex) {
                        showPage(i);
                        return;
                    }
                }
            }
        }, issue.getListThumbnail());
        Bitmap background = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        background.eraseColor(backgroundColor);
        dialog.showThumbnails(currentPage, pages.isEmpty() ? 0 : pages.get(currentPage).getSourcePageIndex(), background, 255);
        dialog.getDialog().show();
    }

    // Upright every page is a screen; in landscape the cover stands alone and then pages face in pairs.

    private int screenCount() {
        if (!spreads) {
            return pages.size();
        }
        return pages.isEmpty() ? 0 : 1 + pages.size() / 2;
    }

    private int screenOf(int pageIndex) {
        return spreads ? (pageIndex + 1) / 2 : pageIndex;
    }

    private int firstPageOf(int screen) {
        return spreads ? Math.max(0, screen * 2 - 1) : screen;
    }

    /** The page's image: the background that PdfIssueViewer renders, else the page's PDF itself. */
    private Drawable loadPage(PageInfo page, int width, int height) {
        File pageFile = new File(page.getFilePath());
        File background = PdfIssueViewer.getBgFile(pageFile);
        Bitmap bitmap = null;
        if (background.exists()) {
            byte[] data = AppUtils.readFile(background, false);
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        if (bitmap == null && pageFile.exists()) {
            bitmap = renderPdf(pageFile, width, height);
        }
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    private Bitmap renderPdf(File pageFile, int width, int height) {
        File copy = AppUtils.copyToCache(pageFile, this, false);
        if (copy == null) {
            return null;
        }
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            try {
                PdfRenderer.Page pdfPage = renderer.openPage(0);
                float scale = Math.min((float) Math.max(width, 1) / pdfPage.getWidth(), (float) Math.max(height, 1) / pdfPage.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (pdfPage.getWidth() * scale)), Math.max(1, (int) (pdfPage.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                pdfPage.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                pdfPage.close();
                return bitmap;
            } finally {
                renderer.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            copy.delete();
        }
    }

    private void toggleBar() {
        bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** The screens of the pager: a ZoomView for one page, a Zoom2View for facing pages. */
    private class SpreadAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return screenCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int width = Math.max(1, container.getWidth());
            final int height = Math.max(1, container.getHeight());
            final View view;
            if (!spreads) {
                final ZoomView zoomView = new ZoomView(ObViewerMainView.this);
                zoomView.attachListener(new TapListener());
                final PageInfo page = pages.get(position);
                load(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable drawable = loadPage(page, width, height);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                zoomView.setDrawable(drawable, handler);
                            }
                        });
                    }
                });
                view = zoomView;
            } else {
                final Zoom2View spreadView = new Zoom2View(ObViewerMainView.this, 1.0);
                spreadView.attachListener(new TapListener());
                int first = firstPageOf(position);
                final PageInfo left = position == 0 ? null : pages.get(first);
                final PageInfo right = position == 0 ? pages.get(0) : (first + 1 < pages.size() ? pages.get(first + 1) : null);
                load(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable leftDrawable = left == null ? null : loadPage(left, width / 2, height);
                        final Drawable rightDrawable = right == null ? null : loadPage(right, width / 2, height);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                spreadView.setDrawables(leftDrawable, rightDrawable);
                            }
                        });
                    }
                });
                view = spreadView;
            }
            view.setBackgroundColor(backgroundColor);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void load(Runnable task) {
        if (!loader.isShutdown()) {
            loader.execute(task);
        }
    }

    /** The page views' host callbacks: a single tap shows or hides the bar; pages here carry no widgets. */
    private class TapListener implements PageViewListener {

        @Override
        public MediaPlayer playAudio(AudioPlayer audioPlayer, PageInfo pageInfo) {
            return null;
        }

        @Override
        public void stopAudio() {
        }

        @Override
        public void showBling(List<BlingView> blingViews) {
        }

        @Override
        public void hideBling(List<BlingView> blingViews) {
        }

        @Override
        public void onLayoutWidgets(PageAlignment alignment, RectF rectF, List<ImageWidget> imageWidgets, PageInfo pageInfo) {
        }

        @Override
        public void onRecycle() {
        }

        @Override
        public void clearBlock() {
        }

        @Override
        public void setInteractiveView(PageAlignment alignment, EmbeddedVideoLayout view) {
        }

        @Override
        public void syncInteractive(Matrix matrix) {
        }

        @Override
        public void setAlignment(boolean hasFocus, PageAlignment alignment) {
        }

        @Override
        public void removeInteractive() {
        }

        @Override
        public void onSingleTap(MotionEvent e) {
            toggleBar();
        }

        @Override
        public void onDoubleTap(MotionEvent e) {
        }
    }
}
