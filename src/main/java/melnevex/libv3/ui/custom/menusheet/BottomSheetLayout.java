package melnevex.libv3.ui.custom.menusheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout that holds the screen's content and can show a sheet view over it, anchored to the
 * bottom. While the sheet shows, the content may be dimmed, and a tap on the dimmed content
 * dismisses the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final int DIM_COLOR = Color.argb(0x80, 0, 0, 0);

    private View sheetView;
    private View dimView;
    private boolean shouldDimContentView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether the content under a showing sheet is dimmed (and dismisses the sheet when tapped).
     */
    public void setShouldDimContentView(boolean shouldDimContentView) {
        this.shouldDimContentView = shouldDimContentView;
    }

    /**
     * Shows {@code view} as the sheet, replacing a sheet that shows.
     */
    public void showWithSheetView(View view) {
        dismissSheet();
        if (shouldDimContentView) {
            dimView = new View(getContext());
            dimView.setBackgroundColor(DIM_COLOR);
            dimView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSheet();
                }
            });
            addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        sheetView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (dimView != null) {
            removeView(dimView);
            dimView = null;
        }
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }
}
