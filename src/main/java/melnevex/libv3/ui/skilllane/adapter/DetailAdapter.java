package melnevex.libv3.ui.skilllane.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;

/**
 * The course page's first row: the course's image, name, price (or free) and description.
 */
public class DetailAdapter extends DataBinder<RecyclerView.ViewHolder> {

    private final Activity activity;
    private SkillLaneInfoServiceV4 course;

    public DetailAdapter(DataBindAdapter adapter, Activity activity) {
        super(adapter);
        this.activity = activity;
    }

    public void setCourse(SkillLaneInfoServiceV4 course) {
        this.course = course;
        notifyBinderDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 32, 32, 32);
        row.addView(new ImageView(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        TextView name = new TextView(activity);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(name);
        row.addView(new TextView(activity));
        row.addView(new TextView(activity));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (course == null) {
            return;
        }
        LinearLayout row = (LinearLayout) holder.itemView;
        Glide.with(activity).load(course.getHighlightImage()).into((ImageView) row.getChildAt(0));
        ((TextView) row.getChildAt(1)).setText(course.getName());
        ((TextView) row.getChildAt(2)).setText(course.isFree() ? "Free" : course.getAndroidPrice());
        ((TextView) row.getChildAt(3)).setText(course.getDescription());
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
