/*
 * Adapter for the list dialog's rows. It copies the given ListItem list into its own list and
 * serves the count and the items from that copy. In getView it binds the title, subtitle, footer
 * and a Glide-loaded poster, then shows one of three optional widgets chosen by item type. Type 1
 * shows the icon with the image resource, type 2 shows the first button with the button
 * background, and any other type shows the second button. Row widgets are looked up on every call
 * and stored in fields, so those fields hold only the last row bound.
 */
package melnevex.lib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.dialog.model.ListItem;

public class ListItemAdapter extends ArrayAdapter {

    private final Context context;
    private List<ListItem> items = new ArrayList<>();
    private TextView subtitleView, titleView, footerView;
    private Button firstButton, secondButton;
    private ImageView firstImage, posterImage;
    private int VIEW_TYPE_IMAGE = 1;
    private int VIEW_TYPE_BUTTON = 2;
    private int VIEW_TYPE_OTHER = 3;
    private int imageResId;
    private int buttonBackgroundResId;

    /**
     * Reads the adapter's own copy, so a position outside 0 to getCount() - 1 throws from
     * List.get.
     */
    public Object getItem(final int position) {
        return getItemAt(position);
    }

    public ListItemAdapter(final Context context, final List<ListItem> list, int imageResId, int buttonBackgroundResId) {
        // No list is passed to the superclass, so ArrayAdapter's own storage stays empty; getCount
        // and getItem are overridden to use items instead.
        super(context, R.layout.list_item);
        this.context = context;
        items.clear();
        // The entries are copied into a separate list, so later adds or removals on the caller's
        // list do not change what is shown.
        items.addAll(list);
        this.imageResId = imageResId;
        this.buttonBackgroundResId = buttonBackgroundResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ListItem getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(final int positionIndex, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, viewGroup, false);
        }

        firstButton = (Button) view.findViewById(R.id.item_button);
        secondButton = (Button) view.findViewById(R.id.item_second_button);
        firstImage = (ImageView) view.findViewById(R.id.item_icon);
        posterImage = (ImageView) view.findViewById(R.id.item_poster);
        titleView = (TextView) view.findViewById(R.id.item_title);
        subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
        footerView = (TextView) view.findViewById(R.id.item_footer);
        final ListItem item = getItemAt(positionIndex);
        Glide.with(view.getContext()).load(item.getImageUrl()).into(posterImage);
        subtitleView.setText(item.getSubtitle());
        titleView.setText(item.getTitle());
        footerView.setText(item.getFooter());

        // Visibility is reset first so a recycled row shows only the image or button for this item.
        firstImage.setVisibility(View.GONE);
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        if (item.getType() == VIEW_TYPE_IMAGE) {
            firstImage.setImageResource(imageResId);
            firstImage.setVisibility(View.VISIBLE);
        } else if (item.getType() == VIEW_TYPE_BUTTON) {
            firstButton.setBackgroundResource(buttonBackgroundResId);
            firstButton.setVisibility(View.VISIBLE);
        } else {
            secondButton.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
