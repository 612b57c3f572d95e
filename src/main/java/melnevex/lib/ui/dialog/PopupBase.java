/*
 * Base class for a PopupWindow tied to an anchor view. The constructor creates the window,
 * installs a touch interceptor that dismisses on outside touches, and calls onInit, where
 * subclasses set their content and background. Each show method first calls preparePopup. That
 * method requires a content view, calls onPrepare, and then applies the background, wrap-content
 * sizing, and the focus and touch settings. showDropDownAt places the popup under the anchor.
 * showAtAnchorAt centres it on the screen's width, above the anchor, or below it when there is not
 * enough room above.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import melnevex.lib.R;

public class PopupBase
{
    protected final WindowManager windowManager;
    protected final View anchor;
    protected final PopupWindow popup;
    private View contentView;

    /**
     * When this is null, preparePopup installs an empty BitmapDrawable instead.
     */
    private Drawable background = null;

    public PopupBase(View a)
    {
        anchor = a;
        popup = new PopupWindow(anchor.getContext());

        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_OUTSIDE is delivered because preparePopup makes the window
                // outside-touchable. Returning true consumes the event.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }

                return false;
            }
        });

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        // windowManager is assigned before this call, so onInit can use it. onInit runs before any
        // subclass constructor body, so subclass fields still hold their defaults inside it.
        onInit();
    }

    protected void preparePopup()
    {
        // Throws when neither setContentView nor setContentLayout has been called, for example
        // when onInit set no content.
        if (contentView == null)
        {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        // onPrepare runs before the background is applied, so a setBackground call made inside it
        // still takes effect for this show.
        onPrepare();

        if(background == null) {
            popup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popup.setBackgroundDrawable(background);
        }

        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(contentView);
    }

    public void setBackground(Drawable d)
    {
        this.background = d;
    }

    public void setContentView(View root)
    {
        contentView = root;
        popup.setContentView(root);
    }

    /**
     * @param layoutResID Resource id for the layout to inflate.
     */
    public void setContentLayout(int layoutResID)
    {
        final LayoutInflater inflator =
                (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so its root layout params are dropped.
        // showAtAnchorAt sets wrap-content params on it itself.
        setContentView(inflator.inflate(layoutResID, null));
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener)
    {
        popup.setOnDismissListener(listener);
    }

    public void showDropDown()
    {
        showDropDownAt(0, 0);
    }

    public void showDropDownAt(int x, int y)
    {
        preparePopup();
        popup.setAnimationStyle(R.style.popup_drop_down_animation);
        // x and y shift the popup from the anchor's lower-left corner.
        popup.showAsDropDown(anchor, x, y);
    }

    public void showAtAnchor()
    {
        showAtAnchorAt(0, 0);
    }

    public void showAtAnchorAt(int xoff, int yoff)
    {
        preparePopup();
        popup.setAnimationStyle(R.style.popup_above_animation);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen coordinates of the anchor. Only its top and bottom are used below.
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                        + anchor.getHeight());

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootWidth  = contentView.getMeasuredWidth();
        int rootHeight = contentView.getMeasuredHeight();

        // Example: a display 1080 wide, a popup 400 wide and xoff 0 give xPos 340, which centres
        // the popup on the screen rather than on the anchor. An anchor top of 900 and a popup
        // height of 300 give yPos 600, directly above the anchor.
        int xPos = (windowManager.getDefaultDisplay().getWidth() - rootWidth) / 2 + xoff;
        int yPos = anchorRect.top - rootHeight + yoff;
        // not enough room above the anchor: show it below instead
        if(rootHeight>anchorRect.top){
            // Example: an anchor top of 200 and a popup height of 300 fail the check, so yPos
            // becomes the anchor's bottom plus yoff, and the below animation replaces the above
            // animation.
            yPos = anchorRect.bottom + yoff;
            popup.setAnimationStyle(R.style.popup_below_animation);
        }
        // NO_GRAVITY makes xPos and yPos absolute coordinates.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void dismiss()
    {
        popup.dismiss();
    }

    /**
     * Use {@link PopupBase#setBackground(Drawable)} to modify the drawable background
     * and {@link PopupBase#setContentView(View)} or
     * {@link PopupBase#setContentLayout(int)} to modify conent view.
     *
     * Called when implementing class initialize.
     */
    protected void onInit()
    {
    }

    /**
     * Called before call show popup.
     */
    protected void onPrepare()
    {
    }
}
