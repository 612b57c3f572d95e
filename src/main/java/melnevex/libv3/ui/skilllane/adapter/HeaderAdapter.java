package melnevex.libv3.ui.skilllane.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A course page's section title row (coaches, course outline): one row with the title.
 */
public class HeaderAdapter extends com.h.a.b_2<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final String title;

    public HeaderAdapter(com.h.a.a_2 adapter, Activity activity, String title) {
        super(adapter);
        this.activity = activity;
        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        TextView view = new TextView(activity);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(32, 32, 32, 8);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(title);
    }

    @Override
    public int a() {
        return 1;
    }
}
