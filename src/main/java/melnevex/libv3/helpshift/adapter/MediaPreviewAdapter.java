/*
 * Feeds a RecyclerView with media preview rows, inflating one layout for every row and binding
 * each through MediaPreviewViewHolder. Item clicks and delete clicks from a holder are passed on
 * to listeners set on the adapter, so the owner decides what happens, for example calling
 * removeItemAt with the position it was given. replaceItems swaps the whole list and redraws it.
 */
package melnevex.libv3.helpshift.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.callback.IndexedValueListener;
import melnevex.libv3.callback.ValueListener;
import melnevex.libv3.helpshift.MediaPreviewViewHolder;
import melnevex.libv3.utilities.MediaPreviewModel;

public class MediaPreviewAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter: replaceItems copies the given items into this list, so later changes
     * to the caller's list do not show here.
     */
    protected List<MediaPreviewModel> items = new ArrayList<>();
    protected IndexedValueListener<MediaPreviewModel> itemClickListener;
    protected ValueListener<Integer> positionListener;

    /**
     * Clears, adds, then redraws every row; an empty list empties the view, and a null list makes
     * addAll throw.
     */
    public void replaceItems(List<MediaPreviewModel> remoteItems) {
        items.clear();
        items.addAll(remoteItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every type id returned by getItemViewType gets the same layout
        // and holder class.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_preview,parent,false);
        return new MediaPreviewViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // bind, put numbers of view to view holder
        MediaPreviewViewHolder viewHolder = (MediaPreviewViewHolder) holder;
        // Every holder gets the total item count, not its own index; with three items each row
        // receives 3.
        viewHolder.setMediaPosition(items.size());
        viewHolder.bind(items.get(position));
        // New listeners are made on each bind and check the adapter's fields at click time, so a
        // listener set after binding still receives clicks, and a null one is skipped.
        viewHolder.setOnItemClickListener(new IndexedValueListener<MediaPreviewModel>() {
            @Override
            public void onValueSelected(MediaPreviewModel value, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onValueSelected(value, position);
                }
            }
        });

        viewHolder.setOnDeleteClickListener(new ValueListener<Integer>() {
            @Override
            public void onValueChanged(Integer value) {
                if (positionListener != null) {
                    positionListener.onValueChanged(value);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the type id of the item's image, so every item needs a non-null image.
        return items.get(position).getImage().getTypeId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(IndexedValueListener<MediaPreviewModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPositionListener(ValueListener<Integer> positionListener) {
        this.positionListener = positionListener;
    }

    public void removeItemAt(int position) {
        // Later items shift down one index; the position must be in 0..size-1 or ArrayList throws
        // IndexOutOfBoundsException.
        items.remove(position);
        // refresh every row once a single item is left
        if (items.size() == 1) {
            notifyDataSetChanged();
        }
    }
}
