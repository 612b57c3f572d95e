/*
 * Callbacks around a PDF view: show it for an orientation, create it and return its PDF.Size, and
 * report load, open and close.
 */
package melnevex.lib.ui.listener;

import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.ui.custom.PDF;

public interface PdfViewCallback {

    void showPdf(boolean portrait, PDFViewInfo pdfViewInfo);

    PDF.Size createPdfView(PDFViewInfo pdfViewInfo);

    void onPdfLoaded();

    void onPdfOpened(PDFViewInfo pdfViewInfo);

    void onPdfClosed(PDFViewInfo pdfViewInfo);
}
