/*
 * Dialog fragment that shows SheetMenu items as a grid of icons. A tap reports the item's resolved
 * title string to the listener and then dismisses the dialog. The listener and list are handed
 * over in newInstance and kept only in fields, not in the arguments bundle, so a fragment the
 * system recreates starts without them. The column count comes from an integer resource.
 */
package melnevex.libv3.ui.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;
import melnevex.lib.ui.list.SpacingItemDecoration;
import melnevex.libv3.R;

/**
 * Customized Icon Grid Dialog.
 */

public class IconGridDialog extends DialogFragment {
    private SheetMenu.SheetMenuListener callback;
    private RecyclerView recycler;
    private ArrayList<SheetMenu.SheetItem> items;
    private TextView titleView;

    public static IconGridDialog newInstance(SheetMenu.SheetMenuListener callback, ArrayList<SheetMenu.SheetItem> items) {
        Bundle args = new Bundle();
        IconGridDialog fragment = new IconGridDialog();
        fragment.bind(callback, items);
        fragment.setArguments(args);
        return fragment;
    }

    private void bind(SheetMenu.SheetMenuListener callback, ArrayList<SheetMenu.SheetItem> items){
        this.callback = callback;
        this.items = items;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icon_grid_dialog, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view){
        recycler = (RecyclerView)view.findViewById(R.id.icon_grid_list);
        titleView = (TextView)view.findViewById(R.id.icon_grid_title);

        recycler.setLayoutManager(new GridLayoutManager(view.getContext(), getResources().getInteger(R.integer.icon_grid_columns)));
        recycler.addItemDecoration(new SpacingItemDecoration(8));
        recycler.setAdapter(new IconAdapter());

        // Lets a back press cancel the dialog.
        setCancelable(true);
    }

    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IconViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final IconViewHolder holder, int position) {
            // Positions are read from the holder at bind and tap time, so a click uses the item
            // the holder shows at that moment rather than the originally bound position.
            holder.iconView.setImageResource(items.get(holder.getAdapterPosition()).getIconRes());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no items no holder is ever bound, so a recreated fragment never reaches
                    // this line with its null callback.
                    callback.onItemSelected(view.getContext().getString(items.get(holder.getAdapterPosition()).getTitleRes()));
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A fragment re-created by the system has no items, so the list is then empty.
            return items == null ? 0 : items.size();
        }

        /**
         * Caches the icon and the clickable container of one grid cell.
         */
        public class IconViewHolder extends RecyclerView.ViewHolder{
            private ImageView iconView;
            private LinearLayout container;

            public IconViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView)itemView.findViewById(R.id.icon_grid_item_icon);
                container = (LinearLayout)itemView.findViewById(R.id.icon_grid_item_container);
            }
        }
    }
}
