// Stand-in for MaterialDesignLibrary's ProgressBarCircularIndetermininate (not served): a spinning
// circular progress bar.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarCircularIndetermininate extends ProgressBar {

    public ProgressBarCircularIndetermininate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
