package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PageInfo;

/**
 * A widget shown over a PDF page: it covers its frame (page units) on the page, scaled by the
 * page's root scale, shifted by the page margins, and moved with the page's zoom matrix.
 */
public class BaseWidgetView extends FrameLayout {

    protected final RectF frame;
    protected final float rootScale;
    protected final float marginX;
    protected final float marginY;
    protected Matrix pageMatrix = new Matrix();

    public BaseWidgetView(Context context, RectF frame, float rootScale, float marginX, float marginY) {
        super(context);
        this.frame = frame != null ? frame : new RectF();
        this.rootScale = rootScale;
        this.marginX = marginX;
        this.marginY = marginY;
        setLayoutParams(new ViewGroup.LayoutParams(1, 1));
    }

    /** The widget's frame on screen under the given page matrix. */
    protected RectF screenFrame(Matrix matrix) {
        RectF r = new RectF(frame.left * rootScale + marginX, frame.top * rootScale + marginY,
                frame.right * rootScale + marginX, frame.bottom * rootScale + marginY);
        if (matrix != null) {
            matrix.mapRect(r);
        }
        return r;
    }

    /** Places the widget where the page, under this matrix, shows its frame. */
    public void setTransform(Matrix matrix) {
        pageMatrix = new Matrix(matrix);
        RectF r = screenFrame(matrix);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams((int) r.width(), (int) r.height());
        } else {
            lp.width = Math.max(1, (int) r.width());
            lp.height = Math.max(1, (int) r.height());
        }
        setLayoutParams(lp);
        setX(r.left);
        setY(r.top);
    }

    /** A media file of the page's widgets, where the download put it. */
    protected static File widgetFile(PageInfo page, String name) {
        return AppUtils.getDownloadedFile(new File(page.getFilePath()).getParentFile(), name, page.getSourcePageIndex());
    }

    /** An image of a widget, scaled down to about the given size. */
    protected static Bitmap loadImage(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
