/*
 * Shows a list of PickerItem titles in an ActionMenu popup at an anchor view and reports which
 * item was chosen. The constructor builds the popup at once. Choosing a row looks up the
 * PickerItem at the same position in the constructor's list and passes it to the listener, if one
 * is set. The value passed to the constructor is only stored and returned by getValue.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.lib.ui.custom.menu.MenuItem2;

public class ItemPicker<T>
{
    public ItemSelectListener listener;
    private ActionMenu popup;

    private Context context;
    private View anchor;
    private List<PickerItem> items = new ArrayList<>();
    private T value;

    public ItemPicker(Context c, View v, List<PickerItem> items, T value)
    {
        this.items = items;
        this.value = value;
        this.context = c;
        this.anchor = v;
        buildPopup();
    }

    public T getValue()
    {
        return value;
    }

    public void setListener(ItemSelectListener listener)
    {
        this.listener = listener;
    }

    private void buildPopup()
    {
        context.getResources();
        popup = new ActionMenu(context, 1, R.layout.popupList);
        ArrayList<MenuItem2> arrItems = new ArrayList<>();


        popup.setDismissOnSelect(false);
        popup.setItemSelectListener(new ActionMenu.ActionMenuListener()
        {
            @Override
            public void onItemSelected(ActionMenu sender, int pos, int id, List<MenuItem2> items)
            {
                // With no listener set, a selection does nothing. Dismiss-on-select is off, so the
                // popup also stays open.
                if(listener!=null)
                {
                    // pos indexes the constructor's list directly, so rows must stay in the same
                    // order as that list.
                    listener.onItemSelected(ItemPicker.this.items.get(pos));
                }
            }
        });
        popup.setItems(arrItems);

        // Builds one row per PickerItem, in list order, each with the item's title and the shared
        // item_picker_icon drawable.
        for (PickerItem index : items)
        {
            MenuItem2 item = new MenuItem2(19, index.getTitle(), context.getResources().getDrawable(R.drawable.item_picker_icon));
            arrItems.add(item);
        }
    }

    public void showAtAnchor()
    {
        popup.showAt(anchor);
    }

    public static interface ItemSelectListener
    {
        public void onItemSelected(PickerItem item);
    }
}
