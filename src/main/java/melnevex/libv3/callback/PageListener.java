/*
 * Callbacks for a page at a position becoming selected or deselected.
 */
package melnevex.libv3.callback;

public interface PageListener {

    void onPageSelected(int position);

    void onPageDeselected(int position);
}
