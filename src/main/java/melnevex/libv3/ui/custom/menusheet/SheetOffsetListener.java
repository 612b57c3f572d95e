package melnevex.libv3.ui.custom.menusheet;

import android.view.View;

/**
 * Lets a custom view follow the sheet as it is dragged or animated, by first computing a pixel
 * offset and then applying it.
 */
public interface SheetOffsetListener {

  /**
   * Calculates the pixel offset during dragging or animating the sheet.
   *
   * @param sheetOffset the offset as a ranged value 0.0 to 1.0 of the sheet starting to animate or drag to the completely open position.
   * @return the pixel value offset to apply to your custom view
   */
  float calculateOffset(float sheetOffset, float scaleFactor, float peekSheetTranslation, BottomSheetLayout bottomSheetLayout, View customView);

  /**
   * Apply an offset to your custom view following the sheet drag or animation
   *
   * @param dragProgress the offset as a ranged value 0.0 to 1.0 of the sheet starting to animate or drag to the completely open position.
   */
  void applyOffset(float dragProgress, float pixelOffset, float sheetOffset, BottomSheetLayout bottomSheetLayout, View customView);
}
