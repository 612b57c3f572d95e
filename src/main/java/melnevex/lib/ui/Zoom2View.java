/*
 * Draws two page drawables as a spread under the zoom matrix inherited from BaseZoomView. Each is
 * scaled to fit half the view's width and the full height, both top-aligned, with the left one
 * ending at the centre line and the right one starting there. The setters store the drawables,
 * tell the attached PageViewListener for each side whether that side is empty, then redraw.
 * attachListener must run before any drawable setter, since the setters call the listener without
 * a null check; it starts both sides as empty. The ViewerInfo pair is only stored and returned.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import melnevex.lib.v3.reader.pdf.data.ViewerInfo;
import melnevex.lib.ui.custom.PageViewListener;

/**
 * Zoomable view that draws two pages side by side.
 */
public class Zoom2View extends BaseZoomView {

    private static final int INVALID_INDEX = -1;
    private Drawable rightDrawable;

    private ViewerInfo rightViewerInfo;
    private ViewerInfo leftViewerInfo;

    public Zoom2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLeftViewerInfo(ViewerInfo leftViewerInfo) {
        this.leftViewerInfo = leftViewerInfo;
    }

    public void setRightViewerInfo(ViewerInfo rightViewerInfo) {
        this.rightViewerInfo = rightViewerInfo;
    }

    public ViewerInfo getLeftViewerInfo() {
        return leftViewerInfo;
    }

    public ViewerInfo getRightViewerInfo() {
        return rightViewerInfo;
    }

    private Drawable leftDrawable;

    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    public Zoom2View(Context context, Drawable left, Drawable right) {
        this(context, null, 0);
        leftDrawable = left;
        rightDrawable = right;
    }

    public void setLeftDrawable(Drawable pLeftDrawable, Handler handler) {
        leftDrawable = pLeftDrawable;

        // true reports the left side as empty, false as holding a page.
        if (leftDrawable == null) {
            edgeController.setAlignment(true, PageViewListener.PageAlignment.Left);
        } else {
            edgeController.setAlignment(false, PageViewListener.PageAlignment.Left);
        }

        invalidate();
    }

    public void setRightDrawable(Drawable pRightDrawable, Handler handler) {
        rightDrawable = pRightDrawable;

        if (rightDrawable == null) {
            edgeController.setAlignment(true, PageViewListener.PageAlignment.Right);
        } else {
            edgeController.setAlignment(false, PageViewListener.PageAlignment.Right);
        }

        invalidate();
    }

    public void setDrawables(Drawable pLeftDrawable, Drawable pRightDrawable) {
        leftDrawable = pLeftDrawable;
        rightDrawable = pRightDrawable;

        if (leftDrawable == null) {
            edgeController.setAlignment(true, PageViewListener.PageAlignment.Left);
        } else {
            edgeController.setAlignment(false, PageViewListener.PageAlignment.Left);
        }

        if (rightDrawable == null) {
            edgeController.setAlignment(true, PageViewListener.PageAlignment.Right);
        } else {
            edgeController.setAlignment(false, PageViewListener.PageAlignment.Right);
        }

        invalidate();
    }

    public Zoom2View(Context context, double pageWidth) {
        this(context, null, 0);
    }

    public Zoom2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int leftIndex = INVALID_INDEX;
    private int rightIndex = INVALID_INDEX;

    private int zoomLevel = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        // Each page gets half the width. For example, take a 1000x800 view and a 600x900 left
        // drawable: 600*800 > 900*500, so it fits to width 500 and height 750, with bounds 0,0 to
        // 500,750.
        int width = getWidth() / 2;
        int height = getHeight();

        int[] leftFitSize = null;
        int[] rightFitSize = null;

        if (leftDrawable != null) {
            leftFitSize = computeFitSize(leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight(), width, height);
        }

        if (rightDrawable != null) {
            rightFitSize = computeFitSize(rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight(), width, height);
        }

        // If one side has no drawable it borrows the other's size; if both are absent both stay
        // null, and neither draw branch runs.
        if (leftFitSize == null) {
            leftFitSize = rightFitSize;
        }

        if (rightFitSize == null) {
            rightFitSize = leftFitSize;
        }

        // Concatenating the zoom matrix first lets the bounds below be set in unzoomed view
        // coordinates.
        canvas.concat(this.zoomMatrix);

        // Exceptions from setting bounds or drawing are swallowed, so a failed frame keeps
        // whatever was drawn before the failure.
        try {
            if (leftDrawable != null) {
                leftDrawable.setBounds(width - leftFitSize[0], 0, width, leftFitSize[1]);

                leftDrawable.draw(canvas);
            }

            if (rightDrawable != null) {
                rightDrawable.setBounds(width, 0, width + rightFitSize[0], rightFitSize[1]);
                rightDrawable.draw(canvas);
            }
        } catch (Exception ignored) {
        }
    }

    public void setZoom(double zoom) {

    }

    @Override
    public int[] computeFitSize(int widthValue, int heightValue, int width, int height) {
        int[] resultArray = new int[2];

        // Compares aspect ratios by cross-multiplying in integers. A drawable wider than the box
        // fits to the box width, otherwise to its height, and the other side keeps the ratio,
        // rounded down.
        if (widthValue * height > heightValue * width) {
            resultArray[0] = width;
            resultArray[1] = resultArray[0] * heightValue / widthValue;
        } else {
            resultArray[1] = height;
            resultArray[0] = resultArray[1] * widthValue / heightValue;
        }

        return resultArray;
    }

    @Override
    public void attachListener(PageViewListener edgeController) {
        this.edgeController = edgeController;

        // A new listener starts with both sides marked empty until a setter reports a drawable.
        this.edgeController.setAlignment(true, PageViewListener.PageAlignment.Left);
        this.edgeController.setAlignment(true, PageViewListener.PageAlignment.Right);
    }

    private PageViewListener edgeController;

}
