/*
 * Shows a caller-supplied view in a PopupWindow placed next to an anchor view. The constructor
 * builds the window and its outside-touch dismissal, then calls the onInit hook. setContentView or
 * setContentLayout must be called before showAtAnchor. showAtAnchor runs prepareWindow, and with
 * it the onPrepare hook, to configure the window. It then places the popup below the anchor, or
 * above it when it would run off the bottom, shifted left if it would pass the right screen edge.
 */
package melnevex.lib.ui.custom;

import android.app.Activity;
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

public class AnchoredPopup
{
    private final PopupWindow popup;

    private final WindowManager windowManager;

    protected final View anchorView;

    private View contentView;

    private Drawable background = null;

    public AnchoredPopup(View anchor)
    {
        anchorView = anchor;
        popup = new PopupWindow(anchorView.getContext());
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch outside the popup dismisses it and is consumed; every other event
                // returns false so the popup's own views still receive it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    popup.dismiss();
                    return true;
                } else
                {
                    return false;
                }
            }
        });
        windowManager = (WindowManager)anchorView.getContext().getSystemService(Activity.WINDOW_SERVICE);
        // onInit runs last, so popup, windowManager and anchorView are already set when a subclass
        // sees it; a subclass's own field initializers have not run yet at this point.
        onInit();
    }

    private void prepareWindow()
    {
        if (contentView == null)
        {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        // onPrepare runs before the background is read, so a subclass can call setBackground from
        // it and have it applied to this showing.
        onPrepare();
        if (background == null)
        {
            // With no background set, an empty BitmapDrawable is installed so the window never has
            // a null background.
            popup.setBackgroundDrawable(new BitmapDrawable());
        } else
        {
            popup.setBackgroundDrawable(background);
        }
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(contentView);
    }

    protected void onInit()
    {
    }

    protected void onPrepare()
    {
    }

    public void setBackground(Drawable background)
    {
        this.background = background;
    }

    public void setContentView(View root)
    {
        contentView = root;
        popup.setContentView(contentView);
    }

    public void setContentLayout(int resID)
    {
        LayoutInflater inflater = (LayoutInflater)anchorView.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(resID, null));
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener)
    {
        popup.setOnDismissListener(listener);
    }

    public void showAtAnchor()
    {
        prepareWindow();
        popup.setAnimationStyle(melnevex.lib.R.style.Popup_Animation_Below);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int rootWidth = contentView.getMeasuredWidth();
        int rootHeight = contentView.getMeasuredHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int xPos = anchorRect.left;
        int yPos = anchorRect.bottom;
        // Show above the anchor when there is no room below it
        if (yPos + rootHeight > screenHeight)
        {
            popup.setAnimationStyle(melnevex.lib.R.style.Popup_Animation_Above);
            yPos = anchorRect.top - rootHeight;
        }
        if (xPos + rootWidth > screenWidth)
        {
            // This reduces to screenWidth - rootWidth, lining the popup's right edge up with the
            // screen edge: with a 1080 px screen, anchor left 900 and width 300, 900 + 300 exceeds
            // 1080, so xPos = 900 - 120 = 780.
            xPos = anchorRect.left - (anchorRect.left + rootWidth - screenWidth);
        }
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void dismiss()
    {
        popup.dismiss();
    }

}
