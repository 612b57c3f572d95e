// Stand-in for PdfBox's PDPage, as far as the one caller uses it (see pdfparser/PDFParser.java).
package org.apache.pdfbox.pdmodel;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDPage {

    private final PDRectangle cropBox;

    public PDPage(PDRectangle cropBox) {
        this.cropBox = cropBox;
    }

    public PDRectangle getCropBox() {
        return cropBox;
    }
}
