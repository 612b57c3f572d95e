package melnevex.lib.v3.ui.custom.popupmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;

/**
 * A popup menu under its anchor that lists ActionItems. Choosing an item with sub-items shows
 * them in its place; every choice goes to the click listener with the list that was shown.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId, List<ActionItem> itemsSub);
    }

    private final PopupWindow window;
    private final View rootView;
    private final ListView listView;
    private final List<ActionItem> shown = new ArrayList<>();
    private List<ActionItem> topItems = new ArrayList<>();
    private OnActionItemClickListener listener;
    private boolean showArrow = true;

    public QuickAction(Context context, int orientation, int layoutId) {
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        listView = new ListView(context);
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.item_container);
        container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ArrayAdapter<ActionItem> adapter = new ArrayAdapter<ActionItem>(context, android.R.layout.simple_list_item_1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                ActionItem item = getItem(position);
                row.setText(item.getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionItem item = shown.get(position);
                List<ActionItem> list = new ArrayList<>(shown);
                if (!item.getSubItems().isEmpty()) {
                    setItems(item.getSubItems());
                } else if (item.getActionId() < 0) {
                    setItems(topItems);
                } else {
                    window.dismiss();
                }
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, position, item.getActionId(), list);
                }
            }
        });
        window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    private void setItems(List<ActionItem> items) {
        shown.clear();
        shown.addAll(items);
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }

    public void isShowArrow(boolean show) {
        showArrow = show;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void setActionMultiDataListView(List<ActionItem> items) {
        topItems = new ArrayList<>(items);
        setItems(topItems);
    }

    public void show(View anchor) {
        rootView.findViewById(R.id.arrow_up).setVisibility(showArrow ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.arrow_down).setVisibility(View.GONE);
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
