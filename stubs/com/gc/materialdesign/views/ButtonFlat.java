// Stand-in for MaterialDesignLibrary's ButtonFlat (not served): a flat button; a(text) sets its text.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x00000000);
    }

    /** Sets the label (the code calls setText under this name). */
    public void a(String text) {
        setText(text);
    }
}
