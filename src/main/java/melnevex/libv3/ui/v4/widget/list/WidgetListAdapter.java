/*
 * Shows WidgetItem rows with a single view type, each a WidgetViewHolder bound with the content
 * type given at construction. Rows get alternating backgrounds and a click listener that reports
 * the item and its current adapter position to the listener set through setListener.
 */
package melnevex.libv3.ui.v4.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.appconfig.AppConfig;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.v4.widget.WidgetItem;

public class WidgetListAdapter
        extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(WidgetItem item, int position);
    }

    private final int contentType;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Held by reference, so the owner's changes appear after it notifies; getItemCount treats null
     * as an empty list.
     */
    private ArrayList<WidgetItem> widgets;

    public WidgetListAdapter(Context context, int contentType, ArrayList<WidgetItem> widgets) {
        this.context = context;
        this.contentType = contentType;
        this.widgets = widgets;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public WidgetViewHolder createWidgetHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(WidgetViewHolder.getLayoutResId(), parent, false);
        return new WidgetViewHolder(view, context);
    }

    public void bindWidget(final WidgetViewHolder holder, int position) {
        final WidgetItem item = widgets.get(position);
        // For a null entry the recycled holder keeps whatever it last showed, including its old
        // click listener.
        if (item == null) {
            return;
        }
        holder.bind(item, ContentType.parseType(contentType));
        // Backgrounds are only set on API levels above 10.
        if (Build.VERSION.SDK_INT > 10) {
            if (AppConfig.featureFlagA) {
                // With featureFlagA the list is a two-column grid, so colours alternate in pairs:
                // positions 0 and 1 get the first colour, 2 and 3 the second, 4 and 5 the first
                // again. Each grid row of two cells therefore shares one colour, while
                // single-column rows alternate one by one.
                int index = position % 4;
                if (index == 0 || index == 1) {
                    holder.getItemView().setBackgroundColor(Color.parseColor("#fff5f5f5"));
                } else {
                    holder.getItemView().setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                }
            } else {
                if (position % 2 == 0) {
                    holder.getItemView().setBackgroundColor(Color.parseColor("#fff5f5f5"));
                } else {
                    holder.getItemView().setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                }
            }
        }
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null) {
                    listener.onItemClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWidgetHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWidget((WidgetViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return widgets == null ? 0 : widgets.size();
    }
}
