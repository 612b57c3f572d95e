/*
 * Inflates a row layout into itself and fills its title, description and value texts from a
 * MenuItemData, with the description and icon shown or hidden separately. bind only sets text, so
 * callers control visibility independently of it.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.R;

/**
 * 1. Title
 * 2. Description
 * 3. Value
 * 4. Icon
 */
public class MenuItemView extends LinearLayout {
    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;
    private ImageView iconView;

    public MenuItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_menu_item, this, true);
        // Must follow the inflate above, which attaches the layout's children to this view; before
        // that, findViewById finds nothing.
        bindViews();
    }

    /**
     * Bind view on Xml layout to this class
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.menu_item_title);
        descriptionView = (TextView) findViewById(R.id.menu_item_description);
        valueView = (TextView) findViewById(R.id.menu_item_value);
        iconView = (ImageView) findViewById(R.id.menu_item_icon);
    }

    /**
     * Bind value to layout
     */
    public void bind(MenuItemData menu) {
        titleView.setText(menu.getTitle());
        descriptionView.setText(menu.getDescription());
        valueView.setText(menu.getValue());
    }

    /**
     * Hide description
     */
    public void hideDescription() {
        descriptionView.setVisibility(GONE);
    }

    /**
     * Show description
     */
    public void showDescription() {
        descriptionView.setVisibility(VISIBLE);
    }

    /**
     * Show icon
     */
    public void showIcon() {
        iconView.setVisibility(VISIBLE);
    }

    /**
     * Hide icon
     */
    public void hideIcon() {
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for the
        // description, which removes its space.
        iconView.setVisibility(INVISIBLE);
    }

    /**
     * Same effect as hideDescription; expandDescription likewise matches showDescription.
     */
    public void collapseDescription() {
        descriptionView.setVisibility(GONE);
    }

    public void expandDescription() {
        descriptionView.setVisibility(VISIBLE);
    }
}
