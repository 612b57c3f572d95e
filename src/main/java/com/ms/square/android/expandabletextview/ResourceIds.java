/*
 * Integer resource ids grouped by kind, used by ExpandableTextView to read its attributes, pick
 * its fallback icons and find its children. StyleableAttrs pairs an array of attribute ids with
 * index constants, which readAttributes passes to obtainStyledAttributes and TypedArray getters.
 */
package com.ms.square.android.expandabletextview;

public final class ResourceIds {

    /**
     * Attribute ids that make up the entries of StyleableAttrs.styleableAttrs.
     */
    public static final class AttrIds {
        /**
         * Alpha Attribute
         */
        public static final int alphaAttr = 2130968633;
        /**
         * Animation Duration Attribute
         */
        public static final int durationAttr = 2130968634;
        /**
         * Collapse Drawable Attribute
         */
        public static final int collapseDrawableAttr = 2130968768;
        /**
         * Expand Drawable Attribute
         */
        public static final int expandDrawableAttr = 2130968855;
        /**
         * Max Lines Attribute
         */
        public static final int maxLinesAttr = 2130969073;

        /**
         * Private constructors keep these constant holders from being instantiated.
         */
        private AttrIds() {
        }

    }

    public static final class DrawableIds {
        /**
         * expandIcon and collapseIcon are the defaults readAttributes loads when no drawable
         * attribute is set.
         */
        public static final int expandIcon = 2131231260;
        public static final int collapseIcon = 2131231196;
        public static final int extraDrawable1 = 2131231256;
        public static final int extraDrawable2 = 2131231194;
        public static final int extraDrawable3 = 2131231195;
        public static final int extraDrawable4 = 2131231257;

        private DrawableIds() {
        }

    }

    public static final class ViewIds {
        /**
         * Ids of the two children that bindViews looks up in the inflated layout.
         */
        public static final int toggleButtonId = 2131296700;
        public static final int textViewId = 2131296701;

        private ViewIds() {
        }

    }

    public static final class StyleableAttrs {
        /**
         * Each index is the position of its attribute in styleableAttrs below, so reordering the
         * array needs these values changed to match.
         */
        public static final int alphaIndex = 0;
        public static final int animDurationIndex = 1;
        public static final int collapseDrawableIndex = 2;
        public static final int expandDrawableIndex = 3;
        public static final int maxLinesIndex = 4;
        public static final int lastAttrIndex = 5;

        /**
         * The TypedArray returned for this array holds values in this order.
         */
        public static final int[] styleableAttrs = {
                AttrIds.alphaAttr,
                AttrIds.durationAttr,
                AttrIds.collapseDrawableAttr,
                AttrIds.expandDrawableAttr,
                AttrIds.maxLinesAttr,
                2130969367
        };

        private StyleableAttrs() {
        }

    }

    private ResourceIds() {

    }
}
