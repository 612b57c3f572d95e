/*
 * Inflates the view_menu_item layout into itself and looks up its child views once, then offers
 * setters that show or hide the subtitle, container and action icon and apply a color or drawable
 * background to the container and action container. bind copies only the icon and title from a
 * MenuItem2. A click on the action icon goes to the listener from setListener, carrying the string
 * last passed to setActionVisible. The listener is read at click time, so setListener may be
 * called before or after setActionVisible.
 */
package melnevex.libv3.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnevex.libv3.R;

public class MenuItemView extends LinearLayout {
    public interface ItemClickListener {
        void onItemClick(View view, String id);
    }

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private RelativeLayout container;
    private LinearLayout actionContainer;
    private TextView badgeView;
    private ImageView actionIcon;

    private ItemClickListener listener;
    
    public MenuItemView(Context context) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this view, and
        // bindViews can find them through this view's own findViewById.
        inflater.inflate(R.layout.view_menu_item, this, true);
        
        // Must follow the inflate; before it the lookups find nothing and every setter would
        // dereference null.
        bindViews();
    }

    private void bindViews() {
        iconView = ((ImageView) findViewById(R.id.menu_item_icon));
        titleView = ((TextView) findViewById(R.id.menu_item_title));
        subtitleView = ((TextView) findViewById(R.id.menu_item_subtitle));
        container = ((RelativeLayout) findViewById(R.id.menu_item_container));
        badgeView = ((TextView) findViewById(R.id.menu_item_badge));
        actionContainer = ((LinearLayout) findViewById(R.id.menu_item_action_container));
        actionIcon = ((ImageView) findViewById(R.id.menu_item_action_icon));
    }

    public void bind(MenuItem2 item) {
        iconView.setImageResource(item.getIconResId());
        titleView.setText(item.getTitle());
    }
    
    public void setSubtitle(String text) {
        subtitleView.setText(text);
        subtitleView.setVisibility(View.VISIBLE);
    }
    
    public void hideSubtitle() {
        // INVISIBLE keeps the subtitle's space in the layout, so the title does not shift when it
        // is hidden.
        subtitleView.setVisibility(View.INVISIBLE);
    }

    public void hideContainer() {
        // GONE removes the container from layout entirely, unlike the INVISIBLE used for the
        // subtitle and action icon.
        container.setVisibility(View.GONE);
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
	public void setContainerColor() {
        // One color is read and applied to both the container and the action container so they
        // match.
        int color = getResources().getColor(R.color.menu_item_bg_color);
        container.setBackgroundColor(color);
        actionContainer.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
	public void setBackgrounds() {
    	setBackgroundCompat(container, getResources().getDrawable(R.drawable.bg_menu_item));
    	setBackgroundCompat(actionContainer, getResources().getDrawable(R.drawable.bg_menu_item));
    }
    
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setBackgroundCompat(View view, Drawable background) {
        // View.setBackground exists only from API 16 (Jelly Bean); older devices take the
        // deprecated setBackgroundDrawable, which does the same job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    @SuppressLint("NewApi")
    public void setActionVisible(boolean visible, final String value) {
        if (visible) {
            actionIcon.setVisibility(View.VISIBLE);
            // Each call installs a new click listener that holds its own value, replacing the one
            // set before; listener itself is looked up only when the click happens, so a null
            // listener just ignores it.
            actionIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, value);
                    }
                }
            });
        } else {
            actionIcon.setVisibility(View.INVISIBLE);
            // Dropping the click listener also releases the value held by the previous one.
            actionIcon.setOnClickListener(null);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
