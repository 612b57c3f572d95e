/*
 * Holds a reader's display preferences as plain values with getters and setters. Nothing is
 * validated, so any int, including a negative one, is stored as given.
 */
package com.ixvavel.gapp.model;

public class ReaderSettings {
    private String fontFamily;
    /**
     * Defaults are font size 10, the other numeric settings 0, font family null and night mode
     * off.
     */
    private int fontSize = 10;
    private int lineSpacing;
    private int paragraphSpacing;
    private int letterSpacing;
    private int brightness;
    private int pageMargin;
    /**
     * Package-private, unlike the other fields, so same-package code can read it directly.
     */
    boolean nightMode = false;

    public int getPageMargin() {
        return pageMargin;
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public void setParagraphSpacing(int paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}
