/*
 * Custom header bar that inflates its own layout and offers setters for the title, icons and text
 * buttons. All three constructors call applyAttributes, which looks up the child views and then
 * walks the raw XML attributes. Each recognised attribute is applied through the same public
 * setters callers use later. Several setters toggle views as a group: setNavigationIcon,
 * setFirstRightIconVisible(true) and setRightButtonText each show one of the navigation icon,
 * secondRightIcon and right text button and hide the other two, so the last call wins.
 * setLeftButtonText hides the back and close icons.
 */
package melnevex.libv3.helpshift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import melnevex.libv3.R;

public class Toolbar extends LinearLayoutCompat {
    private RelativeLayout rootLayout;
    private ImageView backIcon, navigationIcon, closeIcon, secondRightIcon;
    private TextView titleView, leftButtonView, rightButtonView;
    private View divider;

    public Toolbar(Context context) {
        super(context);
        applyAttributes(null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * initial the instance of view and view triggers
     */
    private void applyAttributes(AttributeSet attrs) {

        // Inflating with this view as the root attaches the layout's views as its children, so the
        // lookups below search the inflated layout.
        View parentView = inflate(getContext(), R.layout.help_shift_toolbar, this);

        rootLayout = parentView.findViewById(R.id.toolbar_root);
        backIcon = parentView.findViewById(R.id.back_icon);
        closeIcon = parentView.findViewById(R.id.close_icon);
        secondRightIcon = parentView.findViewById(R.id.second_right_icon);
        titleView = parentView.findViewById(R.id.toolbar_title);
        navigationIcon = parentView.findViewById(R.id.navigation_icon);
        leftButtonView = parentView.findViewById(R.id.left_button_text);
        rightButtonView = parentView.findViewById(R.id.right_button_text);
        divider = parentView.findViewById(R.id.header_divider);

        if (attrs != null) {
            // Attributes are matched by name alone, without checking their namespace.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {

                String _tag = attrs.getAttributeName(i);

                // A value of -1 means the attribute is not a resource reference; the branches then
                // fall back to the literal string, a parsed boolean or a fixed default.
                int _resId = attrs.getAttributeResourceValue(i, -1);

                if (_tag.equals("title")) {
                    setTitle(_resId > -1 ? getContext().getString(_resId) : attrs.getAttributeValue(i));
                } else if (_tag.equals("navigationIcon")) {
                    // The drawable attributes (navigationIcon, firstRightIcon, secondRightIcon,
                    // background) are read only as resource ids.
                    setNavigationIcon(ContextCompat.getDrawable(getContext(), _resId));
                } else if (_tag.equals("showProfile")) {
                    // A literal showProfile value is parsed as a boolean, falling back to true if
                    // it cannot be parsed.
                    setFirstRightIconVisible(_resId > -1 ? getContext().getResources().getBoolean(_resId) : attrs.getAttributeBooleanValue(i, true));
                } else if (_tag.equals("firstRightIcon")) {
                    setFirstRightIcon(ContextCompat.getDrawable(getContext(), _resId));
                } else if (_tag.equals("secondRightIcon")) {
                    setSecondRightIcon(ContextCompat.getDrawable(getContext(), _resId));
                } else if (_tag.equals("background")) {
                    setToolbarBackground(ContextCompat.getDrawable(getContext(), _resId));
                } else if (_tag.equals("leftButtonText")) {
                    setLeftButtonText(_resId > -1 ? getContext().getString(_resId) : attrs.getAttributeValue(i));

                } else if (_tag.equals("rightButtonText")) {
                    setRightButtonText(_resId > -1 ? getContext().getString(_resId) : attrs.getAttributeValue(i));

                } else if (_tag.equals("setRightButtonTextColor")) {
                    // The two colour attributes take a colour resource; any literal value gives
                    // black.
                    setRightButtonTextColor(_resId > -1 ? ContextCompat.getColor(getContext(), _resId) : Color.BLACK);

                } else if (_tag.equals("setLeftButtonTextColor")) {
                    setLeftButtonTextColor(_resId > -1 ? ContextCompat.getColor(getContext(), _resId) : Color.BLACK);
                }
            }
        }
    }

    public void setToolbarBackground(Drawable background) {
        // setBackground exists from API 16; older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(background);
        } else {
            rootLayout.setBackgroundDrawable(background);
        }
    }

    public void setNavigationIcon(Drawable icon) {
        secondRightIcon.setVisibility(GONE);
        rightButtonView.setVisibility(GONE);
        navigationIcon.setVisibility(VISIBLE);
        navigationIcon.setImageDrawable(icon);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setFirstRightIcon(Drawable icon) {
        backIcon.setVisibility(VISIBLE);
        backIcon.setImageDrawable(icon);
    }

    public void setSecondRightIcon(Drawable icon) {
        closeIcon.setVisibility(VISIBLE);
        closeIcon.setImageDrawable(icon);
    }

    public void setNavigationClickListener(View.OnClickListener clickListener) {
        navigationIcon.setOnClickListener(clickListener);
    }

    public void setSecondRightIconClickListener(View.OnClickListener clickListener) {
        secondRightIcon.setOnClickListener(clickListener);
    }

    /**
     * True shows secondRightIcon and hides the navigation icon and right text button. False only
     * hides secondRightIcon and leaves the other two as they were.
     */
    public void setFirstRightIconVisible(boolean visible) {
        if (visible) {
            secondRightIcon.setVisibility(VISIBLE);
            navigationIcon.setVisibility(GONE);
            rightButtonView.setVisibility(GONE);
        } else {
            secondRightIcon.setVisibility(GONE);
        }
    }

    /**
     * Toggles only the divider view under the header.
     */
    public void setHeaderVisible(boolean visible) {
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    public void setLeftButtonText(String text) {
        backIcon.setVisibility(GONE);
        closeIcon.setVisibility(GONE);
        leftButtonView.setVisibility(VISIBLE);
        leftButtonView.setText(text);
    }

    public void setLeftButtonTextColor(int color) {
        leftButtonView.setTextColor(color);
    }

    public void setLeftButtonEnabled(boolean enabled) {
        leftButtonView.setEnabled(enabled);
    }

    public void setLeftButtonClickListener(View.OnClickListener clickListener) {
        leftButtonView.setOnClickListener(clickListener);
    }

    public void setRightButtonText(String text) {
        navigationIcon.setVisibility(GONE);
        secondRightIcon.setVisibility(GONE);
        rightButtonView.setVisibility(VISIBLE);
        rightButtonView.setText(text);
    }

    public void setRightButtonTextColor(int color) {
        rightButtonView.setTextColor(color);
    }

    public void setRightButtonClickListener(View.OnClickListener clickListener) {
        rightButtonView.setOnClickListener(clickListener);
    }

    public void showBackIcon() {
        backIcon.setVisibility(VISIBLE);
    }

    public void hideBackIcon() {
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used by the text-button
        // setters.
        backIcon.setVisibility(INVISIBLE);
    }

    public void showCloseIcon() {
        closeIcon.setVisibility(VISIBLE);
    }

    public void hideCloseIcon() {
        closeIcon.setVisibility(INVISIBLE);
    }

    public void hideIcons() {
        backIcon.setVisibility(INVISIBLE);
        closeIcon.setVisibility(INVISIBLE);
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ImageView getCloseIcon() {
        return closeIcon;
    }
}
