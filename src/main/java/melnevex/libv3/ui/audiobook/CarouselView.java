/*
 * Shows audio book covers in a Gallery that appears endless: the adapter reports items.size() *
 * loopMultiplier positions and maps each one back to an item by modulo. A row of dots, built by
 * setItems, marks the selected item. A handler task advances the selection every 5000 ms while the
 * view is attached. Touching the gallery pauses auto-scroll for one tick and disables the parent
 * pager's refresh layout until the gesture ends, and a tap opens the item's link through
 * DeepLinkRouter2. setParentPager must be called before the first touch.
 */
package melnevex.libv3.ui.audiobook;
import melnevex.libv3.R;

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

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ui.custom.RefreshController;
import melnevex.libv3.utilities.DeepLinkRouter2;

/**
 * Carousel view
 */
public class CarouselView extends LinearLayout {

    private ItemActionListener listener;
    private LinearLayout dotContainer;
    private Gallery gallery;
    /**
     * One indicator per item, in item order, so dot i stands for items.get(i).
     */
    private List<ImageView> dotViews;

    /**
     * setItems replaces this reference rather than copying the list.
     */
    private List<AudioBookInfo> items;
    private ArrayAdapter<AudioBookInfo> adapter;
    private final Context context;
    private Handler handler;
    /**
     * Index of the dot currently selected, kept so that highlightDot can clear it on the next
     * change.
     */
    private int currentIndex = 0;
    /**
     * Set by a touch and on attach; the next autoScrollTask run skips its move and then clears the
     * flag.
     */
    private boolean autoScrollPaused;
    private SpiceManager spiceManager;
    private RefreshController parentPager;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setParentPager(RefreshController parentPager) {
        this.parentPager = parentPager;
    }

    /**
     * Instantiates a new Carousel view.
     *
     * @param context the context
     */
    public CarouselView(Context context, SpiceManager spiceManager) {
        super(context);
        this.items = new ArrayList<AudioBookInfo>();
        this.dotViews = new ArrayList<>();
        this.context = context;
        this.spiceManager = spiceManager;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout rooView = (LinearLayout) layoutInflater.inflate(R.layout.carousel, this, true);
        handler = new Handler();

        dotContainer = (LinearLayout) rooView.findViewById(R.id.dotContainer);
        gallery = (Gallery) rooView.findViewById(R.id.gallery);
        // Instance field initializers, including loopMultiplier and autoScrollTask, run before
        // this constructor body, so both are already set here.
        adapter = new ArrayAdapter<AudioBookInfo>(context, 0) {
            @Override
            public AudioBookInfo getItem(int position) {
                return this.itemAt(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = convertView == null ? new CoverImageView(getContext()) : convertView;

                ((CoverImageView) convertView).bind(itemAt(position));
                return convertView;
            }

            @Override
            public int getCount() {
                // With 4 items and loopMultiplier 1000, the gallery sees 4000 positions; an empty
                // list gives 0.
                return items.size() * loopMultiplier;
            }

            public AudioBookInfo itemAt(int position) {
                // With 4 items, position 2005 maps to item 1, since 2005 % 4 = 1.
                return items.get(position % items.size());
            }
        };

        gallery.setSpacing(1);
        gallery.setAdapter(adapter);
        // Starts at position loopMultiplier / 2, which is 500, leaving positions on both sides to
        // scroll into.
        gallery.setSelection(loopMultiplier / 2);
        gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reduces the looped position to an item index for the dots.
                int index = position % items.size();
                highlightDot(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnItemClickListener(new Gallery.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem is overridden to apply the same modulo, so any looped position yields
                // its item.
                AudioBookInfo book = adapter.getItem(position);
                if (view.getContext() instanceof FragmentActivity) {
                    DeepLinkRouter2.openLink(book.getLinkUrl(), null, 0, (FragmentActivity) getContext(),
                            CarouselView.this.spiceManager, ContentType.AUDIO.getIntValue(), false);
                }
            }
        });

        gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int touchAction = event.getAction();
                // Every touch event turns the parent's refresh layout off, and only UP or CANCEL
                // turns it back on, so it stays disabled for the whole gesture.
                parentPager.getRefreshLayout().setEnabled(false);
                if (touchAction == MotionEvent.ACTION_CANCEL || touchAction == MotionEvent.ACTION_UP) {
                    parentPager.getRefreshLayout().setEnabled(true);
                }
                if (v.getId() == R.id.gallery) {
                    autoScrollPaused = true;
                }
                // Returning false lets the Gallery still handle the event itself.
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Because the flag is set, the first run posted here moves nothing, and the first
        // automatic advance comes about 5000 ms after attach.
        autoScrollPaused = true;
        handler.post(autoScrollTask);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callbacks ends the loop; otherwise the task would keep re-posting after
        // detach.
        handler.removeCallbacks(autoScrollTask);
    }

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrollPaused) {

                // On the last position the selection jumps back to 0. Otherwise a DPAD_RIGHT key
                // event moves to the next item, as a key press would.
                if (gallery.getSelectedItemPosition() == gallery.getCount() - 1) {
                    gallery.setSelection(0);
                } else
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            // The flag is cleared after every run, so one touch skips exactly one tick.
            autoScrollPaused = false;
            handler.postDelayed(autoScrollTask, 5000);
        }
    };

    /**
     * Sets items.
     *
     * @param title the items
     */
    public void setItems(List<AudioBookInfo> title) {
        items = title;

        adapter.notifyDataSetChanged();
        // Dots are built only while the dot list is empty. After a non-empty build, later lists
        // keep the same dot count; a first call with an empty list builds none, so the next call
        // tries again.
        if (dotViews != null && dotViews.size() <= 0) { // build the dots only once
            buildDots();
        }
    }

    private int loopMultiplier = 1000;

    private void buildDots() {
        dotContainer.removeAllViews();
        dotViews.clear();
        int dotCount = items.size();
        for (int i = 0; i < dotCount; i++) {
            ImageView dot = new ImageView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            dot.setLayoutParams(layoutParams);
            int padding = (int) getResources().getDimension(R.dimen.dotPadding);
            dot.setPadding(padding, padding, padding, padding);
            dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
            dot.setImageResource(R.drawable.pageIndicator);
            dot.setClickable(false);
            dotContainer.addView(dot);
            dotViews.add(dot);
        }
        // Moves the dot row to the top of its parent's drawing order, so it is drawn over its
        // siblings.
        dotContainer.bringToFront();
    }

    private void highlightDot(int index) {
        // Ignores indices that have no dot, for example index 3 when only 3 dots exist.
        if (dotViews == null || index >= dotViews.size()) return;

        // currentIndex starts at 0, so the first call clears dot 0 before selecting the new one.
        dotViews.get(currentIndex).setSelected(false);
        dotViews.get(index).setSelected(true);

        currentIndex = index;
    }
}
