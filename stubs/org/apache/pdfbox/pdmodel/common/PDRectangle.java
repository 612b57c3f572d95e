// Stand-in for PdfBox's PDRectangle, as far as the one caller uses it (see pdfparser/PDFParser.java).
package org.apache.pdfbox.pdmodel.common;

public class PDRectangle {

    private final float lowerLeftX;
    private final float lowerLeftY;
    private final float upperRightX;
    private final float upperRightY;

    public PDRectangle(float lowerLeftX, float lowerLeftY, float upperRightX, float upperRightY) {
        this.lowerLeftX = lowerLeftX;
        this.lowerLeftY = lowerLeftY;
        this.upperRightX = upperRightX;
        this.upperRightY = upperRightY;
    }

    public float getLowerLeftX() {
        return lowerLeftX;
    }

    public float getLowerLeftY() {
        return lowerLeftY;
    }
}
