/*
 * Extends ReaderControl with openUrl, which takes a URL string to open.
 */
package melnevex.lib.ui.listener;

public interface ExtendedReaderControl extends ReaderControl {

    void openUrl(String url);
}
