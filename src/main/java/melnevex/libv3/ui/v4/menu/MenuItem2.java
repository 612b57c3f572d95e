/*
 * Contract for a menu entry: a title, a URL, its child entries and whether it has children.
 */
package melnevex.libv3.ui.v4.menu;

import java.util.List;

public interface MenuItem2 {
    String getTitle();

    String getUrl();

    List<? extends MenuItem2> getChildren();

    boolean hasChildren();
}
