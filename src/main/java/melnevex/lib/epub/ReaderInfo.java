package melnevex.lib.epub;

/**
 * What an EPUB source offers a reader beside the book itself. A loader without such a provider
 * answers null to getContentProvider.
 */
public class ReaderInfo {
}
