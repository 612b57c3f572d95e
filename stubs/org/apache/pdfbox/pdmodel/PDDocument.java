// Stand-in for PdfBox's PDDocument, as far as the one caller uses it (see pdfparser/PDFParser.java).
package org.apache.pdfbox.pdmodel;

import java.util.List;

public class PDDocument {

    private final List<PDPage> pages;

    public PDDocument(List<PDPage> pages) {
        this.pages = pages;
    }

    public PDPage getPage(int index) {
        return pages.get(index);
    }
}
