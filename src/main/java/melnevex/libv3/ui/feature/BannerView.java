/*
 * Shows a horizontally scrolling banner of WidgetInfo items with indicator dots, advancing on its
 * own every five seconds. The constructor inflates the layout and wires a Gallery to an adapter
 * that repeats the widget list many times, so scrolling seems endless, and each selection maps
 * back to a dot by modulo. setWidgets supplies the data and builds the dots. Attach and detach
 * start and stop a self-reposting scroll task on one Handler. A touch pauses the next advance and
 * disables an optional refresh layout while the finger is down.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.RefreshController;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.featured.WidgetInfoImageView;

public class BannerView extends LinearLayout {

    public static final String FLURRY_TAG = "BANNER_FLURRY";
    /**
     * Set by a gallery touch or on attach; the auto-scroll task skips one advance while it is true
     * and then clears it.
     */
    private boolean userInteracting;
    private RefreshController scrollLock;
    private WidgetClickHandler clickListener;
    private ArrayAdapter<WidgetInfo> adapter;
    private Gallery gallery;
    private List<ImageView> dotViews;
    private LinearLayout dotContainer;
    private int selectedDot;
    private int repeatCount;
    private Handler handler;
    private List<WidgetInfo> widgets;
    private Runnable autoScrollTask;

    public BannerView(final Context context) {
        super(context);
        this.repeatCount = 1000;
        this.dotViews = new ArrayList<ImageView>();
        this.selectedDot = 0;
        this.widgets = new ArrayList<WidgetInfo>();
        this.autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!BannerView.this.userInteracting) {
                    // At the last repeated position it jumps back to 0 instead of stepping past
                    // the end of the adapter.
                    if (BannerView.this.gallery.getSelectedItemPosition() == BannerView.this.gallery.getCount() - 1) {
                        BannerView.this.gallery.setSelection(0);
                    } else {
                        // Key code 22 is KEYCODE_DPAD_RIGHT, which makes the Gallery move to the
                        // next item.
                        BannerView.this.gallery.onKeyDown(22, null);
                    }
                }
                BannerView.this.userInteracting = false;
                // Reposting keeps the loop running every 5000 ms until onDetachedFromWindow
                // removes it; clearing the flag first means one touch pauses advancing for only
                // one tick.
                BannerView.this.handler.postDelayed(BannerView.this.autoScrollTask, 5000L);
            }
        };
        final LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.banner, this, true);
        this.handler = new Handler();
        this.dotContainer = (LinearLayout) linearLayout.findViewById(R.id.dot_container);
        this.gallery = (Gallery) linearLayout.findViewById(R.id.gallery);
        this.adapter = new ArrayAdapter(context, 0) {
            @Override
            public Object getItem(final int n) {
                return this.getWidgetAt(n);
            }

            @Override
            public View getView(final int n, final View view, final ViewGroup viewGroup) {
                final WidgetInfoImageView widgetInfoImageView = (WidgetInfoImageView) ((view == null) ? new WidgetInfoImageView(this.getContext()) : view);
                widgetInfoImageView.bind(this.getWidgetAt(n));
                return widgetInfoImageView;
            }

            // the widget list is repeated so the gallery appears to scroll endlessly
            @Override
            public int getCount() {
                return BannerView.this.widgets.size() * BannerView.this.repeatCount;
            }

            public WidgetInfo getWidgetAt(final int n) {
                // Maps a repeated position back into the list: with 4 widgets the count is 4 ×
                // 1000 = 4000, and position 4002 gives index 4002 % 4 = 2.
                return BannerView.this.widgets.get(n % BannerView.this.widgets.size());
            }
        };
        this.gallery.setSpacing(1);
        this.gallery.setAdapter(this.adapter);
        // Starting at repeatCount / 2 = 500 leaves room to scroll in both directions.
        this.gallery.setSelection(this.repeatCount / 2);
        this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                // Reduces the gallery position to a widget index so the matching dot lights;
                // position 501 with 4 widgets selects dot 1.
                BannerView.this.selectDot(n % BannerView.this.widgets.size());
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                // setClickListener must have been called before the first click; the adapter item
                // is already the real widget behind the repeated position.
                BannerView.this.clickListener.openWidget(BannerView.this.adapter.getItem(n), "BANNER_FLURRY");
            }
        });
        this.gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                final int action = motionEvent.getAction();
                // Disabling the refresh layout for the whole touch keeps a horizontal swipe from
                // being taken as a pull-to-refresh; it is re-enabled on ACTION_UP (1) or
                // ACTION_CANCEL (3).
                if (BannerView.this.scrollLock != null) {
                    BannerView.this.scrollLock.getRefreshLayout().setEnabled(false);
                }
                if ((action == 3 || action == 1) && BannerView.this.scrollLock != null) {
                    BannerView.this.scrollLock.getRefreshLayout().setEnabled(true);
                }
                if (view.getId() == R.id.gallery) {
                    BannerView.this.userInteracting = true;
                }
                // Returning false leaves the event to the Gallery, so scrolling and item clicks
                // still work.
                return false;
            }
        });
    }

    public void setClickListener(final WidgetClickHandler clickListener) {
        this.clickListener = clickListener;
    }

    public void setScrollLock(final RefreshController scrollLock) {
        this.scrollLock = scrollLock;
    }

    @Override
    protected void onAttachedToWindow() {
        // Makes the immediate first run skip its advance, so the first automatic move comes five
        // seconds after attach.
        this.userInteracting = true;
        this.handler.post(this.autoScrollTask);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting task so it no longer runs on the Handler after the view leaves
        // the window.
        this.handler.removeCallbacks(this.autoScrollTask);
    }

    public void setWidgets(final List<WidgetInfo> widgets) {
        this.widgets = widgets;
        this.adapter.notifyDataSetChanged();
        // Dots are built only when none exist yet; a later list of another size keeps the old
        // dots, and selectDot then ignores indices at or past their count.
        if (this.dotViews != null && this.dotViews.size() <= 0) {
            this.updateDots();
        }
    }

    private void updateDots() {
        this.dotContainer.removeAllViews();
        this.dotViews.clear();
        for (int size = this.widgets.size(), i = 0; i < size; ++i) {
            final ImageView imageView = new ImageView(this.getContext());
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
            final int n = (int) this.getResources().getDimension(R.dimen.dot_padding);
            imageView.setPadding(n, n, n, n);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.dot);
            imageView.setClickable(false);
            this.dotContainer.addView(imageView);
            this.dotViews.add(imageView);
        }
        this.dotContainer.bringToFront();
    }

    private void selectDot(final int n) {
        if (this.dotViews == null || n >= this.dotViews.size()) {
            return;
        }
        // Relies on selectedDot, starting at 0, being a valid index into the current dots; the
        // previous dot is cleared before the new one is marked.
        this.dotViews.get(this.selectedDot).setSelected(false);
        this.dotViews.get(n).setSelected(true);
        this.selectedDot = n;
    }
}
