package melnevex.libv3.ui.base.helper;

/**
 * Shared help for the library shelves. The shelf screen keeps a reference for its subclasses; no
 * shelf asks anything of it yet, so it holds nothing.
 */
public class ShelfHelper {
}
