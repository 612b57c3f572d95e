/*
 * Opens a URL plainly, with a flag, at a position, or with both a position and a menu flag.
 */
package melnevex.libv3.callback;

public interface LinkOpener {

    void openUrl(String url);

    void openUrlWithFlag(String url, boolean flag);

    void openUrlAtPosition(String url, int position);

    void openUrlAtPositionWithFlag(String url, int pos, boolean hasMenu);
}
