// Stand-in for the PdfBox-Android PDFParser the one caller uses (no served pdfbox has a
// PDFParser(File) with close()): reads the file and finds each page's crop box (or media box),
// written as plain, uncompressed page objects, as the caller needs only the first page's box.
package org.apache.pdfbox.pdfparser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFParser {

    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
    private static final Pattern PAGES_TYPE = Pattern.compile("/Type\\s*/Pages\\b");
    private static final String NUMBER = "(-?[\\d.]+)";
    private static final Pattern CROP_BOX = box("CropBox");
    private static final Pattern MEDIA_BOX = box("MediaBox");

    private final File file;
    private PDDocument document;

    public PDFParser(File file) {
        this.file = file;
    }

    private static Pattern box(String name) {
        return Pattern.compile("/" + name + "\\s*\\[\\s*" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s*\\]");
    }

    public void parse() throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF file: " + file);
        }
        PDRectangle inherited = null;
        List<String> pageObjects = new ArrayList<String>();
        Matcher objects = OBJECT.matcher(text);
        while (objects.find()) {
            String body = objects.group(1);
            if (PAGE_TYPE.matcher(body).find()) {
                pageObjects.add(body);
            } else if (inherited == null && PAGES_TYPE.matcher(body).find()) {
                inherited = findBox(body, null);
            }
        }
        List<PDPage> pages = new ArrayList<PDPage>();
        for (String body : pageObjects) {
            pages.add(new PDPage(findBox(body, inherited)));
        }
        document = new PDDocument(pages);
    }

    private static PDRectangle findBox(String body, PDRectangle fallback) {
        Matcher m = CROP_BOX.matcher(body);
        if (!m.find()) {
            m = MEDIA_BOX.matcher(body);
            if (!m.find()) {
                return fallback;
            }
        }
        return new PDRectangle(Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)),
                Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4)));
    }

    public PDDocument getPDDocument() {
        return document;
    }

    public void close() {
        document = null;
    }
}
