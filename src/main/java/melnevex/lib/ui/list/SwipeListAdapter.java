/*
 * Base adapter for a swipeable list of strings: each row inflates swipe_list_item, shows its
 * string and wires the row's button to the subclass's onSwipeButtonClick with that row's position.
 * Subclasses supply only the click handling.
 */
package melnevex.lib.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;

public abstract class SwipeListAdapter extends BaseSwipeAdapter {

    private Context context;
    private List<String> items;

    public SwipeListAdapter(Context context, List<String> items) {
        this.context = context;
        this.setItems(items);
    }
    /**
     * Copies the given strings into a new list, so later changes to the caller's list don't show
     * here; null or empty input leaves the adapter with no rows.
     */
    public void setItems(List<String> items) {
        this.items = new ArrayList<>();
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id from swipe_list_item.
        return R.id.swipe_layout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.swipe_list_item,null);
    }

    @Override
    public void fillValues(int position, View convertView) {
        TextView text = (TextView) convertView.findViewById(R.id.swipe_item_text);
        Button swipeButton = (Button) convertView.findViewById(R.id.swipe_item_button);

        text.setText(this.items.get(position));

        // A new listener is set on each bind so the click reports the position of the row this
        // recycled view currently shows.
        swipeButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSwipeButtonClick(view,position);

            }
        });

    }

    public abstract void onSwipeButtonClick(View view, int position);
}
