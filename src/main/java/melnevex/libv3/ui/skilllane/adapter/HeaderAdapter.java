package melnevex.libv3.ui.skilllane.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

/**
 * A course page's section title row (coaches, course outline): one row with the title.
 */
public class HeaderAdapter extends DataBinder<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final String title;

    public HeaderAdapter(DataBindAdapter adapter, Activity activity, String title) {
        super(adapter);
        this.activity = activity;
        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        TextView view = new TextView(activity);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(32, 32, 32, 8);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(title);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
