package melnevex.libv3.verticalhorizontallistview;

/**
 * Where a horizontal row was scrolled to: its first visible item and that item's left edge in
 * pixels (0 or less), so the row can be put back there when it is shown again.
 */
public class ScrollPosition {

    private int position;
    private int offset;

    public ScrollPosition(int position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
