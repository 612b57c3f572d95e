package pager.callback;

/**
 * Handed to the bookmark lists by the reader that owns the pager they scroll; the lists only
 * keep and pass it on.
 */
public interface PageScrollCallback {
}
