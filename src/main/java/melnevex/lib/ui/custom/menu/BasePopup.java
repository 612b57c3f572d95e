/*
 * Wraps a PopupWindow for subclasses that supply a content view and then call showPopup to
 * configure the window. The constructor installs a touch interceptor that closes the popup on
 * outside touches unless setCancelable(false) was called. It also fetches the WindowManager for
 * subclass use. showPopup requires a content view, runs the prepare hook, then sets the
 * background, wrap-content size, focus and touch flags; it does not place the window on screen
 * itself.
 */
package melnevex.lib.ui.custom.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected Context context;
    protected WindowManager windowManager;
    protected PopupWindow popupWindow;
    protected Drawable background = null;
    protected View contentView;
    protected boolean cancelable = true;

    public BasePopup(final Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        // Dismiss the popup on touches outside of it
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // A popup that is not cancelable takes touches outside it (ACTION_OUTSIDE, or a touch
                // down outside its bounds, which would otherwise dismiss it) and stays open.
                if (!cancelable && (motionEvent.getAction() == 4 || motionEvent.getAction() == MotionEvent.ACTION_DOWN
                        && (motionEvent.getX() < 0 || motionEvent.getY() < 0 || motionEvent.getX() >= view.getWidth() || motionEvent.getY() >= view.getHeight()))) {
                    return true;
                }
                // Here the popup is cancelable, so an outside touch dismisses it; other touches
                // return false and reach the content normally.
                if (motionEvent.getAction() == 4) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        this.windowManager = (WindowManager) context.getSystemService("window");
    }

    protected void showPopup() {
        if (this.contentView != null) {
            // prepare runs before the window settings, so a subclass can finish building or
            // changing the content view there.
            this.prepare();
            // A non-null background is always set because older platform PopupWindow
            // implementations only deliver outside touches and back presses when one exists.
            if (this.background == null) {
                this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            }
            else {
                this.popupWindow.setBackgroundDrawable(this.background);
            }
            // -2 is LayoutParams.WRAP_CONTENT, so the window sizes itself to its content.
            this.popupWindow.setWidth(-2);
            this.popupWindow.setHeight(-2);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setContentView(this.contentView);
            return;
        }
        // Reached only when neither setContentView nor setContentViewResource has supplied a view.
        throw new IllegalStateException("setContentView was not called with a view to display.");
    }

    /**
     * Whether a touch outside the popup closes it (it does unless set otherwise); the popup's own
     * actions and dismiss() still close it.
     */
    public void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setBackground(final Drawable background) {
        this.background = background;
    }

    public void setContentView(final View contentView) {
        this.contentView = contentView;
        this.popupWindow.setContentView(contentView);
    }

    public void setContentViewResource(final int layoutResId) {
        // Inflating with a null parent drops the layout root's layout_ attributes; the size then
        // comes from the wrap-content setting in showPopup.
        this.setContentView(((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(layoutResId, null));
    }

    public void setOnDismissListener(final PopupWindow.OnDismissListener onDismissListener) {
        this.popupWindow.setOnDismissListener(onDismissListener);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    protected void prepare() {
    }

    protected void onDismiss() {
    }
}
