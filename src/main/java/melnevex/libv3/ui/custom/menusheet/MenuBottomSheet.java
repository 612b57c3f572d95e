package melnevex.libv3.ui.custom.menusheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * A sheet that lists the items of a menu under a title, each with its icon; a tap on an item goes
 * to the listener. Fill {@link #getMenu()}, then call {@link #updateMenu()} to show the items.
 */
public class MenuBottomSheet extends LinearLayout {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final Menu menu;
    private final OnMenuItemClickListener listener;
    private final TextView titleView;
    private int iconRes;

    public MenuBottomSheet(Context context, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        this.listener = listener;
        this.menu = new PopupMenu(context, this).getMenu();
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
        addView(titleView);
    }

    /**
     * The icon shown beside the title.
     */
    public MenuBottomSheet withIcon(int iconRes) {
        this.iconRes = iconRes;
        titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        titleView.setCompoundDrawablePadding(dp(8));
        return this;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Shows the menu's visible items as rows below the title.
     */
    public void updateMenu() {
        removeViews(1, getChildCount() - 1);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(dp(16));
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            addView(row);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
