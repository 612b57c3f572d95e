/*
 * Shows a list of WidgetInfo items as BookFeatureView rows. Each row is created with the adapter's
 * SpiceManager, click handler and mode, and is bound to a TypedWidgetInfoItem that pairs the
 * widget with that same mode. Clicks report the position the row was bound at to the optional
 * WidgetClickListener.
 */
package melnevex.libv3.ui.promotion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.TypedWidgetInfoItem;

public class WidgetListAdapter extends RecyclerView.Adapter<WidgetListAdapter.WidgetViewHolder> {

    /**
     * May be null, in which case getItemCount returns 0.
     */
    private List<WidgetInfo> widgets;

    private Context context;
    /**
     * Fixed for the adapter's lifetime; passed to every view on creation and to every item on
     * bind.
     */
    private int mode;
    private WidgetClickListener clickListener;
    private SpiceManager spiceManager;
    private WidgetClickHandler dataProvider;

    public WidgetListAdapter(Context context, List<WidgetInfo> widgets, int mode, SpiceManager spiceManager, WidgetClickHandler dataProvider) {
        this.context = context;
        this.widgets = widgets;
        this.mode = mode;
        this.spiceManager = spiceManager;
        this.dataProvider = dataProvider;
    }

    public void setClickListener(WidgetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder viewHolder, int position) {
        bindWidget(viewHolder, position);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createWidgetView(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        if (widgets == null) return 0;
        return widgets.size();
    }

    public WidgetViewHolder createWidgetView(ViewGroup viewGroup, int i) {
        // Built in code; viewGroup and the view type are ignored.
        BookFeatureView bookView = new BookFeatureView(context,spiceManager,dataProvider,mode);


        return new WidgetViewHolder(bookView);
    }

    public void bindWidget(final WidgetViewHolder viewHolder, final int position) {
        BookFeatureView widgetView = viewHolder.widgetView;
        // The widget is wrapped together with the adapter's mode before binding.
        widgetView.bind(new TypedWidgetInfoItem(widgets.get(position),mode));

        widgetView.setSoundEffectsEnabled(true);

        // Click listener
        widgetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reports the position captured at bind time, not the current adapter
                    // position, and does nothing without a listener.
                    clickListener.onWidgetClick(position);
                }
            }
        });
    }

    public interface WidgetClickListener {
        void onWidgetClick(int position);
    }

    public class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BookFeatureView widgetView;

        public WidgetViewHolder(View v) {
            super(v);
            // The cast requires a BookFeatureView, which createWidgetView provides.
            widgetView = (BookFeatureView) v;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
