/*
 * Parses one semicolon-separated page description into an id, label, category, visibility flag,
 * note, page size, and margins scaled by a factor. Size and Margins are inner classes, so each
 * instance belongs to its PageRecord.
 */
package com.ixvavel.gapp.model;

public class PageRecord {
    int pageId;
    String label;
    String category;
    boolean visible;
    String note;
    public Size size = new Size();
    public Margins margins = new Margins();

    /**
     * Expects seven fields: id;label;category;width,height;left,top,right,bottom;visible;note. The
     * -1 limit keeps trailing empty fields, so a record ending in an empty note still yields
     * items[6] as an empty string.
     */
    public PageRecord(String s, float scale) {
        String[] items = s.split(";", -1);
        // A non-numeric id or other number throws NumberFormatException, and too few fields throw
        // ArrayIndexOutOfBoundsException; no partial record is returned.
        pageId = Integer.parseInt(items[0]);
        label = items[1];
        category = items[2];
        // Size is kept as given, without the scale.
        String[] params = items[3].split(",");
        size.setWidth(Integer.parseInt(params[0]));
        size.setHeight(Integer.parseInt(params[1]));
        params = items[4].split(",");
        // Each margin is multiplied by scale and truncated toward zero, so with scale 1.5 a margin
        // of 7 becomes 10.
        margins.setLeft((int) (Integer.parseInt(params[0]) * scale));
        margins.setTop((int) (Integer.parseInt(params[1]) * scale));
        margins.setRight((int) (Integer.parseInt(params[2]) * scale));
        margins.setBottom((int) (Integer.parseInt(params[3]) * scale));
        // Any text other than true, ignoring case, gives false.
        this.visible = Boolean.parseBoolean(items[5]);
        this.note = items[6];
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public class Size {
        int width;
        int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public class Margins {
        int left;
        int top;
        int right;
        int bottom;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }
    }
}
