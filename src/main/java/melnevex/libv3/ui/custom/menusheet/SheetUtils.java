/*
 * Helpers for the sheet package: dp-to-pixel conversion and an outline provider with a fixed
 * rectangle size.
 */
package melnevex.libv3.ui.custom.menusheet;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

class SheetUtils {

  static int dpToPx(Context context, float dp) {
    // Rounds to the nearest pixel; for example 3 dp at density 1.5 gives 4.5, which Math.round
    // turns into 5.
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics()));
  }

  private SheetUtils() {
    throw new AssertionError("No Instances");
  }

  @TargetApi(21)
  static class RectOutlineProvider extends ViewOutlineProvider {

    int width;
    int height;

    RectOutlineProvider(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override
    public void getOutline(View view, Outline outline) {
      // Uses the stored size rather than the view's own, so later resizes of the view are ignored.
      outline.setRect(0, 0, width, height);
    }
  }
}
