/*
 * Shows a text either cut to a maximum number of characters with a trailing see-more link, or in
 * full, and switches between the two on each tap. Every path that changes the text or the limit
 * rebuilds the cut version from the stored full text. It then pushes whichever version the
 * collapsed flag selects to the underlying view, using the last buffer type given.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import melnevex.libv3.R;

public class ExpandableTextView extends TextView {

    private static final int DEFAULT_COLLAPSED_LENGTH = 300;

    private TextView.BufferType bufferType;

    /**
     * The overridden setText assigns these, and the parent constructor can call it before this
     * class's field initializers run. Because these fields have no initializer, their values
     * survive, while collapsed is reset to true afterwards.
     */
    private CharSequence originalText;
    private CharSequence truncatedText;

    private int maxLength;
    private boolean collapsed = true;

    /**
     * Static, so a change made through setSeeMoreText applies to every instance, but only once
     * that instance next rebuilds its cut text.
     */
    private static String seeMoreText = " See More...";
    private String linkColor;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attrsArray = context.obtainStyledAttributes(attrs,  R.styleable.expandableTextView);
        maxLength = attrsArray.getInt(R.styleable.expandableTextView_maxLength, DEFAULT_COLLAPSED_LENGTH);

        attrsArray.recycle();

        // The parent constructor may already have set text before maxLength was read.
        truncatedText = buildTruncatedText(originalText);
        updateText();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the cut and full text. When the text is within the limit,
                // both versions are the same object, so nothing visibly changes.
                collapsed = !collapsed;
                updateText();
                ExpandableTextView.this.requestFocusFromTouch();
            }
        });
    }
    public ExpandableTextView(Context context) {
        this(context, null);
    }



    private void updateText() {
        super.setText(getDisplayText(), bufferType);

    }

    private CharSequence getDisplayText() {
        return collapsed ? truncatedText : originalText;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.originalText = text;
        this.truncatedText = buildTruncatedText(text);
        this.bufferType = type;
        updateText();
    }

    public void setSeeMoreText(String seeMoreText) {
        ExpandableTextView.seeMoreText = seeMoreText;
    }

    /**
     * Set the color of the "See More" text
     * @param color Color in Integer
     */
    public void setLinkColor(int color) {
        // Drops the alpha byte and formats the remaining 24 bits as six hex digits, so 0xFF336699
        // becomes "#336699". The color only takes effect at the next setText or setMaxLength,
        // which rebuild the cut text.
        linkColor = String.format("#%06X", 0xFFFFFF & color);
    }

    private CharSequence buildTruncatedText(CharSequence text) {

        // Works from the originalText field rather than the argument, so callers assign that field
        // first. Example: with maxLength 300 and a 450-character text, the result is the first 300
        // characters, "...", a non-breaking space, two line breaks and the see-more text in the
        // link color. A null text, or one of 300 characters or fewer, is returned unchanged.
        if (originalText != null && originalText.length() > maxLength) {
            String truncated = originalText.toString().substring(0, maxLength) + "...";
            SpannableStringBuilder resultBuilder = new SpannableStringBuilder(truncated);
            resultBuilder = resultBuilder.append(Html.fromHtml("<font color='" + linkColor + "'>"+"&nbsp;"+ "<br /><br />" + seeMoreText + "</font>"));

           return resultBuilder;

        } else {
            return originalText;
        }
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Rebuilds from the stored full text and refreshes at once, so a new limit shows without
        // another setText call.
        this.truncatedText = buildTruncatedText(originalText);
        updateText();
    }

    public int getMaxLength() {
        return maxLength;
    }

}
