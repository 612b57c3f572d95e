/*
 * Shows a swiping banner of featured sub-widgets with a row of page indicators, and advances it
 * every five seconds. The gallery's adapter reports the item list repeated loopMultiplier times
 * and maps each position back with a modulo, so swiping appears to wrap. A handler runnable is
 * posted on attach and removed on detach to drive the auto-advance. The touch listener and that
 * runnable share the userTouching flag, so any touch skips one advance. setItems fills the item
 * list that both the adapter and the indicator row read.
 */
package melnevex.libv3.ui.v4.feature.collectionview;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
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

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.feature.featured.FeatureImageView;
import melnevex.libv3.ui.feature.featured.WidgetInfoServiceV4Item;

public class BannerView extends LinearLayout {
    public static final String BANNER_FLURRY = "BANNER_FLURRY";

    /**
     * Number of times the item list is repeated in the adapter; with 4 items the gallery reports
     * 4000 positions.
     */
    private int loopMultiplier = 1000;
    private Gallery gallery;
    private ArrayAdapter<ContentItem> galleryAdapter;
    private Handler handler;
    /**
     * Set by any touch on the gallery and on attach, and cleared by each run of autoScroll, so a
     * touch suppresses only the next scheduled advance.
     */
    private boolean userTouching;
    private LinearLayout indicatorContainer;
    private List<ImageView> indicators = new ArrayList<ImageView>();
    /**
     * Index of the indicator currently shown as selected; selectIndicator deselects this one
     * before selecting the new one.
     */
    private int currentPosition = 0;
    private List<ContentItem> items = new ArrayList<ContentItem>();
    private ContentAction.ActionBuilder clickListener;
    private Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (!userTouching) {
                // At the last adapter position the gallery jumps back to 0 instead of stepping
                // right; otherwise a simulated right-arrow key press moves it one step forward.
                if (gallery.getSelectedItemPosition() == gallery.getCount() - 1) {
                    gallery.setSelection(0);
                } else {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
            // The flag is cleared and the next run rescheduled whether or not an advance happened,
            // so the loop repeats every 5000 ms until onDetachedFromWindow removes it.
            userTouching = false;
            handler.postDelayed(autoScroll, 5000);
        }
    };

    public void setClickListener(ContentAction.ActionBuilder b1) {
        clickListener = b1;
    }

    public BannerView(Context context) {

        super(context);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.banner_view, this, true);

        handler = new Handler();
        indicatorContainer = (LinearLayout) view.findViewById(R.id.indicator_container);
        gallery = (Gallery) view.findViewById(R.id.banner_gallery);

        // The items are repeated loopMultiplier times so the gallery appears to wrap around
        galleryAdapter = new ArrayAdapter<ContentItem>(context, 0) {
            @Override
            public ContentItem getItem(int position) {
                return getContentItem(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views are reused as FeatureImageView because this adapter creates no
                // other kind of view.
                FeatureImageView imageView = (FeatureImageView) ((convertView == null) ? new FeatureImageView(getContext()) : convertView);
                imageView.bind(getContentItem(position));
                return imageView;
            }

            @Override
            public int getCount() {
                return items.size() * loopMultiplier;
            }

            // Folds any adapter position back onto the real list: with 3 items, position 7 gives
            // item 7 % 3 = 1.
            public ContentItem getContentItem(int position) {
                return items.get(position % items.size());
            }
        };


        gallery.setSpacing(1);
        gallery.setAdapter(galleryAdapter);
        // Requests position loopMultiplier / 2 = 500, which with 3 items corresponds to item 500 %
        // 3 = 2.
        gallery.setSelection(loopMultiplier / 2);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the repeated adapter position back to a real item index before updating the
                // indicator row.
                selectIndicator(position % items.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                galleryAdapter.getItem(position).getContentId();
                // Reports the tapped item's content id through the click listener with 2 as the
                // last argument, where the horizontal strip in HorizontalMainViewServiceV4 passes
                // 1.
                clickListener.trackAnalytics("", "", galleryAdapter.getItem(position).getContentId(), 2);
            }
        });

        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                final int action = event.getAction();
                // While a finger is on the banner the swipe-to-refresh layout is disabled, so a
                // drag here cannot start a pull-to-refresh; it is enabled again on lift or cancel.
                if (refreshController != null) {
                    refreshController.getRefreshLayout().setEnabled(false);
                }

                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    if (refreshController != null) {
                        refreshController.getRefreshLayout().setEnabled(true);
                    }
                }

                if (v.getId() == R.id.banner_gallery) {
                    userTouching = true;
                }
                // Returning false leaves the event to the gallery's own scrolling and click
                // handling.
                return false;
            }
        });
    }

    private RefreshController refreshController;

    public void setRefreshController(RefreshController l) {
        this.refreshController = l;
    }

    @Override protected void onAttachedToWindow() {
        // Marks the banner as touched so the first run, posted immediately, skips advancing and
        // only schedules the next one 5000 ms later.
        userTouching = true;
        handler.post(autoScroll);
        super.onAttachedToWindow();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending autoScroll so the handler stops calling into the detached view.
        handler.removeCallbacks(autoScroll);
    }

    public void setItems(List<WidgetInfoServiceV4> featuredItems) {
        items.clear();
        for (WidgetInfoServiceV4 subWidget : featuredItems) {
            // Every banner item is wrapped with ContentType.NONE, unlike the horizontal and grid
            // rows, which pass the list's content type.
            items.add(new WidgetInfoServiceV4Item(subWidget, ContentType.NONE.getIntValue()));
        }
        galleryAdapter.notifyDataSetChanged();

        // Indicators are built only while none exist, so a later call with a different item count
        // keeps the row built from the first non-empty list.
        if (indicators != null && indicators.size() <= 0) {
            buildIndicators();
        }
    }

    private void buildIndicators() {
        indicatorContainer.removeAllViews();
        indicators.clear();
        int len = items.size();
        for (int i = 0; i < len; ++i) {
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            int padding = (int) getResources().getDimension(R.dimen.indicator_padding);
            iv.setPadding(padding, padding, padding, padding);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageResource(R.drawable.banner_indicator);

            iv.setClickable(false);

            indicatorContainer.addView(iv);
            indicators.add(iv);
        }
        // Moves the indicator row to the front of its parent's drawing order.
        indicatorContainer.bringToFront();
    }


    private void selectIndicator(int position) {
        if (indicators == null)
            return;
        // Positions at or past the indicator count are ignored, which covers items added after the
        // indicators were first built.
        if (position >= indicators.size())
            return;

        indicators.get(currentPosition).setSelected(false);
        indicators.get(position).setSelected(true);
        this.currentPosition = position;
    }
}
