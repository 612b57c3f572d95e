package melnevex.lib.v3.ui.custom.popupmenu;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** One entry of a QuickAction menu; an entry with sub-entries opens them as a second list. */
public class ActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;
    private final List<ActionItem> subItems = new ArrayList<>();

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void addLisActionItem(List<ActionItem> items) {
        subItems.addAll(items);
    }

    public List<ActionItem> getSubItems() {
        return subItems;
    }
}
