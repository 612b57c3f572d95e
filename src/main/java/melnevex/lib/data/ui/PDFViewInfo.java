/*
 * Holds the state for showing one PDF page: its page metadata, the opened PDF, a view matrix and a
 * root scale. setPageInfo must be called before the inset, media box and crop box getters, which
 * read the page metadata directly. setupPDF creates a runnable that opens the page file and
 * reports the result to the callback. clearPDF releases the PDF on the PDF handler's thread and
 * resets the ready state.
 */
package melnevex.lib.data.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.MagazineManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.listener.PdfViewCallback;
import melnevex.lib.widget.CallbackRunnable;

public class PDFViewInfo {
    static private List<CallbackRunnable> _listPDFDecoder = new ArrayList<CallbackRunnable>();
    private PageInfo _pageInfo;
    private PageFullInfo _pageFullInfo;
    private PdfViewCallback _adjustPageListener;
    /**
     * Lets the decode runnable pass this instance to the callback.
     */
    private PDFViewInfo _self;


    private PDF _pdf;
    private Bitmap _rootImage;
    private Rect _rect;

    private CallbackRunnable _runnerDecodePDF;
    private Matrix _matrix = new Matrix();
    private float _rootScale = 1.0f,mInteractiveScale = 1.0f;


    private int _marginX;
    private int _marginY;
    private boolean _readyPDF;

    public PDFViewInfo(PdfViewCallback listener) {
        _adjustPageListener = listener;
        _self = this;
    }

    public Rect getRect() {
        return _rect;
    }

    public Matrix getMatrix() {
        return _matrix;
    }

    public CallbackRunnable getDecodePDFRunner() {
        return _runnerDecodePDF;
    }

    public void setPageInfo(PageInfo pageInfo, PageFullInfo pageFullInfo) {
        _pageInfo = pageInfo;
        _pageFullInfo = pageFullInfo;
    }

    public int[] getInset() {
        return _pageFullInfo.getInset();
    }

    public float getMediaBoxWidth() {
        return _pageFullInfo.getMediaBoxWidth();
    }

    public float getMediaBoxHeight() {
        return _pageFullInfo.getMediaBoxHeight();
    }

    public boolean isSupportMediaBox() {
        return _pageFullInfo.isSupportMediaBox();
    }

    public int getCropboxX() {
        return _pageFullInfo.getCropboxX();
    }

    public int getCropboxY() {
        return _pageFullInfo.getCropboxY();
    }


    public List<WidgetInfo> getListWidget() {
        // Unlike the other metadata getters, this returns an empty list instead of failing when no
        // page metadata is set.
        if (_pageFullInfo == null) {
            return new ArrayList<WidgetInfo>();
        }
        return _pageFullInfo.getListWidget();
    }

    public PageInfo getPageInfo(){
        return  _pageInfo;
    }
    public PDF getPDF(){
        return _pdf;
    }
    public boolean isReadyPDF(){
        return _readyPDF;
    }
    public void setPDF(PDF pdf){
        _pdf = pdf;
        _readyPDF = true;
    }
    public void setReadyPDF(){
        _readyPDF = true;
    }

    public void clearPDF(){
        if(_pdf != null){
            // Keeps a local reference so that clearing _pdf below does not affect the queued
            // release.
            final PDF pdf = _pdf;
            Handler pdfHandler = MagazineManager.getInstance().getPdfHandler();
            // Posting at the front makes the release run before other work already queued on that
            // handler.
            pdfHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    pdf.finalize();
                }
            });

        }
        _pdf = null;
        _marginX = 0;
        _marginY = 0;
        _readyPDF = false;
    }


    /**
     * Only builds and stores the runnable; the caller must run or post it.
     */
    public CallbackRunnable setupPDF(final Context context ,final File pageFile,int rotation) {
        _runnerDecodePDF = new CallbackRunnable() {
            @Override
            public void run() {
                if (pageFile.exists()) {

                    PdfIssueViewer.getBgFile(pageFile);

                    try {

                        // The PDF is opened from a cache copy, which is deleted once the PDF
                        // object exists. The listener is told only after _pdf and the ready flag
                        // are set.
                        File decrypedPdf = AppUtils.copyToCache(pageFile, context, false);

                        _pdf = new PDF(context, decrypedPdf, 2);
                        _readyPDF = true;
                        decrypedPdf.delete();
                        _adjustPageListener.createPdfView(_self);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        return _runnerDecodePDF;
    }

    public float getRootScale(){
        return _rootScale;
    }
    public void setRootScale(float scale){
        _rootScale = scale;
    }



}
