package melnevex.libv3.ui.custom.menusheet;

/**
 * Callback for the moment a bottom sheet has fully closed, handed the layout that hosted it.
 */
public interface OnSheetDismissedListener {

  /**
   * Called when the sheet is completely dismissed.
   */
  void onSheetDismissed(BottomSheetLayout bottomSheetLayout);
}
