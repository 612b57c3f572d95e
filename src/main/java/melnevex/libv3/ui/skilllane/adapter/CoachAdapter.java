package melnevex.libv3.ui.skilllane.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.list.CircleTransform;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

/**
 * The course's coaches: one row holding each instructor's round picture and name.
 */
public class CoachAdapter extends DataBinder<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<SkillLaneInstructorsInfoServiceV4> instructors = new ArrayList<>();

    public CoachAdapter(DataBindAdapter adapter, Activity activity) {
        super(adapter);
        this.activity = activity;
    }

    public void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        this.instructors.clear();
        if (instructors != null) {
            this.instructors.addAll(instructors);
        }
        notifyBinderDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        row.removeAllViews();
        for (SkillLaneInstructorsInfoServiceV4 instructor : instructors) {
            if (instructor == null) {
                continue;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.item_skill_lane_instructor, row, false);
            ((TextView) view.findViewById(R.id.instructor_name)).setText(instructor.getFirstName() + " " + instructor.getLastName());
            Glide.with(activity).load(instructor.getImage())
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(activity)})
                    .into((ImageView) view.findViewById(R.id.instructor_image));
            row.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
