/*
 * Renders the first page of a PDF file into bitmaps with Android's PdfRenderer. The constructor
 * opens the file and, below API 24, first reads the first page's crop-box origin with PDFBox,
 * caching it in shared preferences so later opens skip parsing. drawPdfToPage maps the page minus
 * crop margins onto a target rectangle, applies a caller matrix, paints that area white and
 * renders into it. The page and renderer stay open until finalize closes them.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import melnevex.lib.MagazineManager;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDPage;

public class PDF
{
    private PdfRenderer renderer;
    private PdfRenderer.Page page;
    private File mFilePath;
    private Size pdfSize;
    private int mMode;
    private Size pdfFitSize1X;
    private float cropboxLeft;
    private float cropboxTop;

    public static class Size
    {
        public Size()
        {
        }

        public Size(final int width, final int height)
        {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }

    public void setPdfFitSize1X(final Size pdfFitSize1X)
    {
        this.pdfFitSize1X = pdfFitSize1X;
    }

    public Size getPdfFitSize1X()
    {
        return pdfFitSize1X;
    }

    public PDF(Context context, String filePath, int mode) throws Exception
    {
        this(context, new File(filePath), mode);
    }

    public PDF(Context context, File file, int mode) throws Exception
    {
        mFilePath = file;
        mMode = mode;
        if (Build.VERSION.SDK_INT < 24)
        {
            // The crop box origin of the first page is read once and cached per file
            final SharedPreferences prefs = context.getSharedPreferences(MagazineManager.getInstance().getCurrentMagazine().getInfo().getMagazineCode(), Context.MODE_PRIVATE);
            // Preferences are per current magazine code and keyed by file name plus "x" or "y", so
            // files with the same name in one magazine share cached values.
            if (!prefs.contains(mFilePath.getName() + "x"))
            {
                PDFParser parser = new PDFParser(mFilePath);
                parser.parse();

                PDPage page = parser.getPDDocument().getPage(0);
                // Lower-left crop-box corner in PDF page units; from API 24 on these fields stay 0
                // and are never applied.
                cropboxLeft = page.getCropBox().getLowerLeftX();
                cropboxTop = page.getCropBox().getLowerLeftY();
                prefs.edit().putFloat(mFilePath.getName() + "x", cropboxLeft).putFloat(mFilePath.getName() + "y", cropboxTop).apply();

                parser.close();
            }
            else
            {
                cropboxLeft = prefs.getFloat(mFilePath.getName() + "x", 0);
                cropboxTop = prefs.getFloat(mFilePath.getName() + "y", 0);
            }
        }
        // Page 0 is opened only after any crop-box parser has been closed.
        loadPage();
    }

    public int getPDFWidth()
    {
        // Page size in points as PdfRenderer reports it; crop margins are subtracted from these.
        return page.getWidth();
    }

    public int getPDFHeight()
    {
        return page.getHeight();
    }

    private void loadPage() throws IOException
    {
        // Only page 0 is opened, and it stays open because PdfRenderer allows one open page at a
        // time.
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(mFilePath, ParcelFileDescriptor.MODE_READ_WRITE);
        renderer = new PdfRenderer(fd);
        page = renderer.openPage(0);
    }

    // crop and scale are combined in a single matrix
    public Bitmap drawPdfToPage(final Bitmap bitmap,
                                final int[] crop,
                                final int index,
                                final int mPageCount,
                                final int mReaderWidth,
                                final int mReaderHeight,
                                final int halfWidth,
                                final int width,
                                final Matrix matrix,
                                final RectF rect)
    {
        final Matrix finalMatrix = calculateMatrix(crop, mReaderWidth, mReaderHeight, bitmap, matrix, rect);
        // The crop viewport is mapped into bitmap pixels and clipped to the bitmap, so only the
        // visible part is filled and rendered; if they do not overlap, intersect leaves the whole
        // bitmap as the area.
        RectF pageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF viewPort = new RectF(crop[0], crop[1], getPDFWidth() - crop[2], getPDFHeight() - crop[3]);

        finalMatrix.mapRect(viewPort);
        pageRect.intersect(viewPort);

        final Rect rect2 = new Rect((int)pageRect.left, (int)pageRect.top, (int)pageRect.right, (int)pageRect.bottom);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The white fill comes first because PdfRenderer paints over the bitmap's existing pixels,
        // which would otherwise show through transparent page areas.
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect2, paint);
        if (Build.VERSION.SDK_INT < 24)
        {
            // Below API 24 the crop-box origin is shifted out in page units before the crop and
            // view mapping; with origin (18, 36) and scale 2 this moves output by -36 and +72
            // pixels.
            finalMatrix.preTranslate(-cropboxLeft, cropboxTop);
        }
        page.render(bitmap, rect2, finalMatrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        return bitmap;
    }

    /**
     * Maps the crop viewport onto viewRect, scaling each axis independently, then appends ctm,
     * with null treated as identity. A 600 by 800 page with crop {10, 20, 30, 40} gives viewport
     * (10, 20, 570, 760); mapped to (0, 0, 1120, 1480) that scales by 2 and translates by (-20,
     * -40).
     */
    private Matrix calculateMatrix(int[] crop, int mReaderWidth, int mReaderHeight, Bitmap bitmap, Matrix ctm, RectF viewRect)
    {

        if (ctm == null)
        {
            ctm = new Matrix();
        }

        Matrix result = new Matrix();
        RectF viewPort = new RectF(crop[0], crop[1], (float)getPDFWidth() - crop[2], (float)getPDFHeight() - crop[3]);
        Matrix cropMatrix = new Matrix();
        cropMatrix.setRectToRect(viewPort, viewRect, Matrix.ScaleToFit.FILL);
        result.postConcat(cropMatrix);

        result.postConcat(ctm);

        return result;
    }

    @Override
    public void finalize()
    {
        page.close();
        renderer.close();
    }

    /**
     * These read single entries of the 3 by 3 matrix; the x scale equals the overall scale only
     * for uniform scaling without rotation or skew.
     */
    public static float getScale(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public static float getTranslateX(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix matrix)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y];
    }
}
