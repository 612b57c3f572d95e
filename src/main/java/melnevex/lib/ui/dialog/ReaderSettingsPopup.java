/*
 * Builds a settings popup anchored to a view in a reader activity, with font-size choices, a
 * screen-brightness slider and a list of labelled items, placed above or below the anchor with an
 * arrow. A constructor inflates one of four layouts and looks up the arrows, scroll area and item
 * container. Callers then prepare what they use, calling mapFontSizeToId before bindFontSizeGroup,
 * and finally call show. show rebuilds the item rows, measures the content, picks the side with
 * more room, works out position, arrow offset and animation, and displays the inherited popup.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import melnevex.lib.R;
import melnevex.lib.ui.DisneyActivity;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EPUBUseListSpanActivity;
import melnevex.lib.ui.listener.ReloadListener;

public class ReaderSettingsPopup extends PopupBase {
    /**
     * Layout selectors for the three-argument constructor: 0, 1 and 2 pick the small, medium and
     * large layouts.
     */
    private static int TYPE_SMALL = 0;
    private static int TYPE_MEDIUM = 1;
    private static int TYPE_LARGE = 2;

    /**
     * Animation choices read by show(); a value outside these five sets no animation style there.
     */
    protected static final int ANIM_LEFT = 1;
    protected static final int ANIM_RIGHT = 2;
    protected static final int ANIM_CENTER = 3;
    protected static final int ANIM_TOP = 4;
    protected static final int ANIM_AUTO = 5;

    /**
     * Six font sizes, 2 apart from 14 to 24, each tied to one button of the font-size group by
     * mapFontSizeToId and by the change handler.
     */
    public static final int FONT_SIZE_LEVEL_1 = 14;
    public static final int FONT_SIZE_LEVEL_2 = 16;
    public static final int FONT_SIZE_LEVEL_3 = 18;
    public static final int FONT_SIZE_LEVEL_4 = 20;
    public static final int FONT_SIZE_LEVEL_5 = 22;
    public static final int FONT_SIZE_LEVEL_6 = 24;


    private final View contentView2;
    private final ImageView arrowUp;
    private final ImageView arrowDown;

    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Forwards dismissal to the ReloadListener. Only the three-argument constructor attaches it,
     * for the sized layouts, and it assigns dismissListener first.
     */
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            dismissListener.onReload();
        }
    };

    /**
     * Id of the font-size button to check; it starts at 0 and changes only through mapFontSizeToId
     * or a selection in the group.
     */
    private int checkedFontSizeId;
    private SeekBar brightnessBar;
    /**
     * brightness holds the last slider value floored at 20, and the bar snaps back to it when a
     * drag ends.
     */
    private int brightness, savedFontState;
    private boolean autoBrightnessEnabled;
    private ContentResolver contentResolver;
    private Window window;
    private ReloadListener dismissListener;

    private ScrollView scrollView;
    private ViewGroup itemContainer;
    private TextView userIdView;

    private ArrayList<MenuItem2> quickActionItems = new ArrayList<MenuItem2>();
    /**
     * Holds only the views this popup added, so each show can remove them without touching other
     * children of the container.
     */
    private final ArrayList<View> itemViews = new ArrayList<View>();

    private int animationStyle;

    /**
     * Values other than the six sizes leave checkedFontSizeId as it was; for example, 15 keeps the
     * previous id.
     */
    public void mapFontSizeToId(int curFontSize) {
        Log.i("Quickaction curFontsize", curFontSize + "");
        switch (curFontSize) {
            case  FONT_SIZE_LEVEL_1:
                checkedFontSizeId = R.id.font_size_14;
                break;
            case  FONT_SIZE_LEVEL_2:
                checkedFontSizeId = R.id.font_size_16;
                break;
            case  FONT_SIZE_LEVEL_3:
                checkedFontSizeId = R.id.font_size_18;
                break;
            case  FONT_SIZE_LEVEL_4:
                checkedFontSizeId = R.id.font_size_20;
                break;
            case  FONT_SIZE_LEVEL_5:
                checkedFontSizeId = R.id.font_size_22;
                break;
            case  FONT_SIZE_LEVEL_6:
                checkedFontSizeId = R.id.font_size_24;
                break;
            default:
                break;

        }
    }

    public void bindFontSizeGroup() {
        final SegmentedGroup group = (SegmentedGroup) contentView2.findViewById(R.id.font_size_group);
        // The group is checked before the listener is set, so restoring the saved size does not
        // trigger a font change in the activity.
        group.check(checkedFontSizeId);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (radioGroup == group) {
                    if (checkedId == R.id.font_size_14) {
                        // Any context that is not an EPUBActivity or a DisneyActivity is cast
                        // to EPUBUseListSpanActivity, so the popup must be anchored inside one of
                        // those three activities.
                        if (context instanceof EPUBActivity) {
                            ((EPUBActivity) context).changeFontSize(FONT_SIZE_LEVEL_1);
                        } else if (context instanceof DisneyActivity) {
                            ((DisneyActivity) context).setFontSize(FONT_SIZE_LEVEL_1);
                        } else {
                            ((EPUBUseListSpanActivity) context).setFontSize(FONT_SIZE_LEVEL_1);
                        }

                        // Recording the id lets a later bindFontSizeGroup check this choice again.
                        checkedFontSizeId = R.id.font_size_14;
                    } else if (checkedId == R.id.font_size_16) {
                        if (context instanceof EPUBActivity) {
                            ((EPUBActivity) context).changeFontSize(FONT_SIZE_LEVEL_2);
                        } else if (context instanceof DisneyActivity) {
                            ((DisneyActivity) context).setFontSize(FONT_SIZE_LEVEL_2);
                        } else {
                            ((EPUBUseListSpanActivity) context).setFontSize(FONT_SIZE_LEVEL_2);
                        }
                        checkedFontSizeId = R.id.font_size_16;
                    } else if (checkedId == R.id.font_size_18) {
                        if (context instanceof EPUBActivity) {
                            ((EPUBActivity) context).changeFontSize(FONT_SIZE_LEVEL_3);
                        } else if (context instanceof DisneyActivity) {
                            ((DisneyActivity) context).setFontSize(FONT_SIZE_LEVEL_3);
                        } else {
                            ((EPUBUseListSpanActivity) context).setFontSize(FONT_SIZE_LEVEL_3);
                        }
                        checkedFontSizeId = R.id.font_size_18;
                    } else if (checkedId == R.id.font_size_20) {
                        if (context instanceof EPUBActivity) {
                            ((EPUBActivity) context).changeFontSize(FONT_SIZE_LEVEL_4);
                        } else if (context instanceof DisneyActivity) {
                            ((DisneyActivity) context).setFontSize(FONT_SIZE_LEVEL_4);
                        } else {
                            ((EPUBUseListSpanActivity) context).setFontSize(FONT_SIZE_LEVEL_4);
                        }
                        checkedFontSizeId = R.id.font_size_20;
                    } else if (checkedId == R.id.font_size_22) {
                        if (context instanceof EPUBActivity) {
                            ((EPUBActivity) context).changeFontSize(FONT_SIZE_LEVEL_5);
                        } else if (context instanceof DisneyActivity) {
                            ((DisneyActivity) context).setFontSize(FONT_SIZE_LEVEL_5);
                        } else {
                            ((EPUBUseListSpanActivity) context).setFontSize(FONT_SIZE_LEVEL_5);
                        }
                        checkedFontSizeId = R.id.font_size_22;
                    } else if (checkedId == R.id.font_size_24) {
                        if (context instanceof EPUBActivity) {
                            ((EPUBActivity) context).changeFontSize(FONT_SIZE_LEVEL_6);
                        } else if (context instanceof DisneyActivity) {
                            ((DisneyActivity) context).setFontSize(FONT_SIZE_LEVEL_6);
                        } else {
                            ((EPUBUseListSpanActivity) context).setFontSize(FONT_SIZE_LEVEL_6);
                        }
                        checkedFontSizeId = R.id.font_size_24;
                    }
                }
            }
        });
    }


    public void setUpBrightnessBar() {
        brightnessBar = (SeekBar) contentView2.findViewById(R.id.brightness_bar);
        contentResolver = context.getContentResolver();
        brightnessBar.getProgressDrawable().setColorFilter(Color.parseColor("#22000000"), PorterDuff.Mode.SRC_IN);
        // The 0–255 slider range matches the system screen-brightness setting, so progress values
        // are written to it unchanged.
        brightnessBar.setMax(255);
        try {
            // If a setting is missing, the stack trace is printed and the bar starts from the
            // current brightness field, which is 0 on a first call.
            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            if (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                autoBrightnessEnabled = true;
            } else {
                autoBrightnessEnabled = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightnessBar.setProgress(brightness);

        // The context must be an Activity. The same attributes object is changed on each update
        // and set back on the window, and setAttributes is what makes the window apply the new
        // screenBrightness.
        final WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the bar snaps to the floored value and both the system setting and
                // the window take it. Letting go at 7 sets the bar and the setting to 20, and the
                // window to 20/255, about 0.08.
                seekBar.setProgress(brightness);
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                params.screenBrightness = brightness / (float) 255.0;
                ((Activity) context).getWindow().setAttributes(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Leaving automatic mode when a drag starts keeps the system from overriding the
                // manual value that follows. Writing system settings needs the app to hold the
                // write-settings permission.
                if (autoBrightnessEnabled) {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only multiples of 10 are written, so a drag across the whole bar makes at most
                // 26 writes. The setting gets the raw progress, but the window gets at least 20:
                // at 10 the setting is 10 while the window uses 20/255.
                if (progress % 10 == 0) {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
                    if (progress < 20) {
                        progress = 20;
                    }
                    params.screenBrightness = progress / (float) 255.0;
                    ((Activity) context).getWindow().setAttributes(params);
                }
                // Every change updates brightness, floored at 20, even when nothing is written;
                // for example, 137 stores 137 and 5 stores 20.
                if (progress < 20)
                    brightness = 20;
                else
                    brightness = progress;
            }
        });


    }



    /**
     * Uses the quick-action layout with automatic animation choice and no ReloadListener, so no
     * dismiss callback is attached.
     */
    public ReaderSettingsPopup(View anchor) {
        super(anchor);
        this.context = anchor.getContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every layout used by the constructors must contain arrow_up, arrow_down and a scroller
        // holding item_container and user_id_text, since they are looked up straight after.
        contentView2 = (ViewGroup) inflater.inflate(R.layout.popup_quick_action, null);
        arrowUp = (ImageView) contentView2.findViewById(R.id.arrow_up);
        arrowDown = (ImageView) contentView2.findViewById(R.id.arrow_down);
        setContentView(contentView2);
        scrollView = (ScrollView) contentView2.findViewById(R.id.scroller);
        itemContainer = (ViewGroup) scrollView.findViewById(R.id.item_container);
        userIdView = (TextView) scrollView.findViewById(R.id.user_id_text);
        animationStyle = ANIM_AUTO;
    }

    public ReaderSettingsPopup(View anchor, int TYPE, ReloadListener dismissListener) {
        super(anchor);
        this.dismissListener = dismissListener;
        quickActionItems = new ArrayList<MenuItem2>();
        this.context = anchor.getContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An unknown TYPE falls back to the quick-action layout and registers no dismiss callback.
        if (TYPE == TYPE_SMALL) {
            contentView2 = (ViewGroup) inflater.inflate((R.layout.popup_reader_settings_small), null);
            attachDismissListener();
        } else if (TYPE == TYPE_LARGE) {
            contentView2 = (ViewGroup) inflater.inflate((R.layout.popup_reader_settings_large), null);
            attachDismissListener();
        } else if (TYPE == TYPE_MEDIUM) {
            contentView2 = (ViewGroup) inflater.inflate((R.layout.popup_reader_settings_medium), null);
            attachDismissListener();
        } else {
            contentView2 = (ViewGroup) inflater.inflate(R.layout.popup_quick_action, null);
        }
        arrowUp = (ImageView) contentView2.findViewById(R.id.arrow_up);
        arrowDown = (ImageView) contentView2.findViewById(R.id.arrow_down);
        setContentView(contentView2);
        scrollView = (ScrollView) contentView2.findViewById(R.id.scroller);
        itemContainer = (ViewGroup) scrollView.findViewById(R.id.item_container);
        userIdView = (TextView) scrollView.findViewById(R.id.user_id_text);
        // Defaults to right-side animations; setAnimationType can change this before show().
        animationStyle = ANIM_RIGHT;
    }

    private void attachDismissListener() {
        // Needs the inherited popup, so it is called only after super(anchor) in the constructor.
        popup.setOnDismissListener(onDismissListener);
    }

    public void setAnimationType(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void addItem(MenuItem2 item) {
        // Items become views only when show() runs, so items added after showing appear on the
        // next show().
        quickActionItems.add(item);
    }

    public void show() {
        preparePopup();
        int xPos, yPos;
        int arrowPos;
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);
        // The anchor's bounds in screen coordinates, used by the later position maths.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight());

        // Item views are rebuilt on every call, replacing those added by an earlier call in
        // itemContainer.
        addItemViews();

        contentView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView2.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = contentView2.getMeasuredHeight();
        int rootWidth = contentView2.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // The popup goes on the side with more room, and a tie puts it below. On a 1920 px screen
        // with the anchor spanning 1500–1600, dyTop is 1500 and dyBottom is 320, so it goes above.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        int xOffset = anchorRect.centerX();

        if (onTop) {
            // If it is too tall to fit above, the popup is placed at y 15 and the scroll area is
            // cut to dyTop minus the anchor height. Otherwise its bottom meets the anchor's top,
            // so a 600 px popup over that anchor gets yPos 900.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams l = scrollView.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            yPos = anchorRect.bottom;

            // Below the anchor, the top always meets the anchor's bottom and the scroll area is
            // capped at the space left under it.
            if (rootHeight > dyBottom) {
                ViewGroup.LayoutParams l = scrollView.getLayoutParams();
                l.height = dyBottom;
            }
        }

        int widthDiff = anchorRect.left + rootWidth;

        // If a left-aligned popup would pass the right screen edge, its right edge is lined up
        // with the anchor's. On a 1080 px screen with the anchor at 900–1000 and a 400 px popup,
        // 1300 > 1080 gives xPos 600.
        if (widthDiff > screenWidth) {
            xPos = (anchorRect.left - (rootWidth - anchor.getWidth()));
        } else {
            // Otherwise, an anchor wider than the popup centres the popup over it, and a narrower
            // one left-aligns the two.
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }

        }

        // The arrow's centre offset inside the popup; in the example above it is 950 − 600 = 350.
        arrowPos = anchorRect.centerX() - xPos;

        positionArrow(onTop ? R.id.arrow_up : R.id.arrow_down, arrowPos);

        int dyAttrLeft, dyAttrRight;
        dyAttrLeft = screenWidth / 4;
        // For ANIM_AUTO the screen is split at its quarter and three-quarter points, which are 270
        // and 810 on a 1080 px screen.
        dyAttrRight = screenWidth / 4 * 3;

        switch (animationStyle) {
            case ANIM_LEFT:
                popup.setAnimationStyle(onTop ? R.style.anim_above_left : R.style.anim_below_left);
                break;
            case ANIM_RIGHT:
                popup.setAnimationStyle(onTop ? R.style.anim_above_right : R.style.anim_below_right);
                break;
            case ANIM_CENTER:
                popup.setAnimationStyle(onTop ? R.style.anim_above_center : R.style.anim_below_center);

                break;
            case ANIM_TOP:
                popup.setAnimationStyle(onTop ? R.style.anim_above_top : R.style.anim_below_top);
                break;
            case ANIM_AUTO:
                // chooses the animation by where the arrow falls across the screen width
                int arrowLeft = (xOffset - (arrowDown.getMeasuredWidth() / 2));
                // Uses the anchor centre, not xPos: a centre of 950 with a 40 px arrow gives 930,
                // which is past 810, so the right-side animation is used.
                if (arrowLeft <= dyAttrLeft) {
                    popup.setAnimationStyle(onTop ? R.style.anim_above_left : R.style.anim_below_left);
                } else if (arrowLeft > dyAttrLeft && arrowLeft < dyAttrRight) {
                    popup.setAnimationStyle(onTop ? R.style.anim_above_center : R.style.anim_below_center);
                } else {
                    popup.setAnimationStyle(onTop ? R.style.anim_above_right : R.style.anim_below_right);
                }

                break;
        }

        // With NO_GRAVITY, xPos and yPos are offsets from the top-left corner.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

    }

    private void addItemViews() {
        // Only views from an earlier addItemViews are removed, so children defined in the layout
        // stay.
        for (View v : itemViews) {
            itemContainer.removeView(v);
        }
        itemViews.clear();
        for (int i = 0; i < quickActionItems.size(); i++) {
            String title = quickActionItems.get(i).getLabel();
            Drawable icon = quickActionItems.get(i).getIcon();
            View.OnClickListener listener = quickActionItems.get(i).getClickListener();

            // The item id is passed as fontCode, which createItemView applies as the title's text
            // colour unless it is -1.
            View container = createItemView(title, icon, quickActionItems.get(i).getItemId(), quickActionItems.get(i).isChecked(), listener);

            container.setFocusable(true);
            container.setClickable(true);

            itemContainer.addView(container);
            itemViews.add(container);
        }

    }

    public void setUserId(String userId, int color) {
        userIdView.setTextColor(color);
        // Prefixes the id with a fixed label and shows it in the given colour.
        userIdView.setText("User ID : " + userId);
    }

    private View createItemView(String title, Drawable icon, int fontCode, boolean isChecked, View.OnClickListener listener) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.popup_action_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.item_icon);
        TextView text = (TextView) view.findViewById(R.id.item_title);

        if (icon != null) {
            img.setImageDrawable(icon);
        }

        if (title != null) {
            text.setText(title);

            // Known font titles pick a typeface, and the three asset fonts also raise the text to
            // 18 sp and are loaded again for every row built. Any other title stays sans-serif.
            Typeface tf = Typeface.SANS_SERIF;
            if (title.equalsIgnoreCase("Sans-Serif")) {
                tf = Typeface.SANS_SERIF;
            } else if (title.equalsIgnoreCase("Sans-Serif-Light")) {
                tf = Typeface.MONOSPACE;
            } else if (title.equalsIgnoreCase("Serif")) {
                tf = Typeface.SERIF;
            } else if (title.equalsIgnoreCase("Angsima")) {
                tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Angsima.ttf");
                text.setTextSize(18);
            } else if (title.equalsIgnoreCase("Bromlila")) {
                tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Bromlila.ttf");
                text.setTextSize(18);
            } else if (title.equalsIgnoreCase("Corada")) {
                tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Corada.ttf");
                text.setTextSize(18);
            }

            text.setTypeface(tf);
        }

        // A value of -1 leaves the layout's text colour.
        if (fontCode != -1) {
            text.setTextColor(fontCode);
        }

        if (listener != null) {
            view.setOnClickListener(listener);
        }

        // A checked item's title gets a light-blue background; unchecked rows keep the layout's
        // background.
        if (isChecked == true) {
            text.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_light));
        }
        return view;
    }

    private void positionArrow(int arrowPosition, int x) {
        final View arrowView = (arrowPosition == R.id.arrow_down) ? arrowDown : arrowUp;
        final View hideArrowView = (arrowPosition == R.id.arrow_down) ? arrowUp : arrowDown;
        // Both arrows are placed using arrowDown's measured width, so the two images are taken to
        // be the same width.
        int arrowWidth = arrowDown.getMeasuredWidth();
        arrowView.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        // Centres the arrow on x: with x at 350 and a 40 px arrow, the left margin is 330.
        param.leftMargin = x - (arrowWidth / 2);
        // INVISIBLE rather than GONE keeps the other arrow's space in the layout.
        hideArrowView.setVisibility(View.INVISIBLE);
    }

}
