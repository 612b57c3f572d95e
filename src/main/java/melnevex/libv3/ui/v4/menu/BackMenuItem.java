/*
 * A menu entry titled "Back" with an empty URL. Through MenuItem2 it reports no children, but it
 * keeps its own copy of the list it was built from, which getChildItems returns.
 */
package melnevex.libv3.ui.v4.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackMenuItem implements MenuItem2 {

    private List<MenuItem2> children = new ArrayList<>();

    public BackMenuItem(List<? extends MenuItem2> list) {
        children.clear();
        children.addAll(list);
    }

    @Override
    public String getTitle() {
        return "Back";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public List<? extends MenuItem2> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    /**
     * The internal list itself is returned, so a caller's changes alter this item's stored
     * children.
     */
    public List<MenuItem2> getChildItems(){
        return children;
    }
}
