/*
 * Draws one page drawable under the zoom matrix inherited from BaseZoomView, scaled to fit the
 * whole view, pushed against the right edge and centred vertically. setDrawable stores the
 * drawable, tells the attached PageViewListener whether the centre slot is empty and redraws, so
 * attachListener must run before it. The view also holds a ViewerInfo for callers. It can build a
 * test button whose click shows a toast, and it has a helper that names touch actions.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import melnevex.lib.v3.reader.pdf.data.ViewerInfo;
import melnevex.lib.ui.custom.PageViewListener;

/**
 * Zoomable view that draws a single page.
 */
public class ZoomView extends BaseZoomView {

    private Drawable drawable;
    private ViewerInfo viewerInfo;

    private Button interactiveButton;

    public void setViewerInfo(ViewerInfo viewerInfo) {
        this.viewerInfo = viewerInfo;
    }

    public ViewerInfo getViewerInfo() {
        return viewerInfo;
    }

    public ZoomView(Context context, int p, double pageWidth) {
        this(context, null);
    }

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call builds a new button and replaces the stored one.
     */
    public void createInteractiveButton() {
        interactiveButton = new Button(getContext());
        interactiveButton.setText("TestActive");
        interactiveButton.setClickable(true);
        interactiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Clicked InterActive", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public int[] computeFitSize(int widthValue, int heightValue, int width, int height) {
        int[] resultArray = new int[2];

        // Cross-multiplied aspect test. For example, a 600x900 drawable in a 1000x800 view fails
        // 480000 > 900000, so it fits to height 800 and width 800*600/900 = 533.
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
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        int[] fitSize = null;

        if (drawable != null) {
            fitSize = computeFitSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), width, height);
        }

        // The full view size is used only when there is no drawable, and then nothing is drawn.
        if (fitSize == null) {
            fitSize = new int[]{width, height};
        }

        // The zoom matrix is applied first, so the bounds are set in unzoomed view coordinates.
        canvas.concat(this.zoomMatrix);

            try {
                if (drawable != null) {
                    // Right-aligned and centred vertically: for a 533x800 fit in a 1000x800 view,
                    // the bounds are 467,0 to 1000,800.
                    drawable.setBounds(width - fitSize[0], (height - fitSize[1]) / 2, width, (height - fitSize[1]) / 2 + fitSize[1]);
                    drawable.draw(canvas);
                }
            } catch (Exception ignored) {
            }
    }

    public void setDrawable(Drawable pLeftDrawable, Handler handler) {
        drawable = pLeftDrawable;

        // true marks the centre slot empty for the listener, false marks it filled.
        if (drawable == null) {
            edgeController.setAlignment(true, PageViewListener.PageAlignment.Center);
        } else {
            edgeController.setAlignment(false, PageViewListener.PageAlignment.Center);
        }

        invalidate();
    }

    @Override
    public void attachListener(PageViewListener edgeController) {
        this.edgeController = edgeController;

        // Starts the centre slot as empty until setDrawable reports a drawable.
        this.edgeController.setAlignment(true, PageViewListener.PageAlignment.Center);
    }

    private PageViewListener edgeController;

    private String getActionName(int action) {
        String message = "";

        // Maps an action code to a label; codes not listed, such as pointer events for other
        // indexes, fall through to the default label.
        switch (action) {
            case MotionEvent.ACTION_POINTER_2_DOWN:
                message = "Point 2 Down";
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                message = "Point 2 Up";
                break;

            case MotionEvent.ACTION_POINTER_1_UP:
                message = "Point 1 Up";
                break;
            case MotionEvent.ACTION_DOWN:
                message = "Down";
                break;

            case MotionEvent.ACTION_UP:
                message = "Up";
                break;

            case MotionEvent.ACTION_CANCEL:
                message = "Cancel";
                break;

            case MotionEvent.ACTION_MOVE:
                message = "Move";
                break;

            default:
                message = "Orther Case";
                break;
        }

        return message;
    }

    public void setZoom(double zoom) {

    }
}
