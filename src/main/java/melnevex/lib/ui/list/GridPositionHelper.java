/*
 * Converts between an image's index in a linear list and its cell index in a PageSpreadList grid,
 * with a separate mapping for spreads when the grid has an odd page.
 */
package melnevex.lib.ui.list;

import melnevex.lib.ui.custom.PageSpreadList;

public class GridPositionHelper {

    private PageSpreadList grid;

    public GridPositionHelper(PageSpreadList grid) {
        this.grid = grid;
    }

    public int computeGridIndex(boolean first, int imageIndex, boolean isLeft, boolean isSpread) {
        int gridIndex = 0;
        if (isSpread && grid.hasOddPage()) {
            if (first) {
                gridIndex = grid.getSpreadCount() - 1;
            } else {
                int uIndex = 2 * imageIndex;
                if (isLeft) {
                    gridIndex = uIndex;
                } else {
                    gridIndex = 1 + uIndex;
                }
            }
        } else {
            // Outside that case, image 3 maps to cell 6 on the right and cell 5 on the left.
            gridIndex = 2 * imageIndex;
            if (isLeft) {
                gridIndex -= 1;
            }
        }
        return gridIndex;
    }

    public int computeLinearIndex(boolean first, int gridIndex, boolean isLeft) {
        int imageIndex = 0;
        if (isLeft) {
            // Reverses the left mapping: cell 5 gives (5 + 1) / 2 = 3.
            imageIndex = (gridIndex + 1) / 2;
        } else {
            // Example: gridIndex 5 gives 1 + 2 = 3.
            imageIndex = (gridIndex % 2) + (gridIndex / 2);
        }
        return imageIndex;
    }
}
