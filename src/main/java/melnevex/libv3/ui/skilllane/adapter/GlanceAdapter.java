package melnevex.libv3.ui.skilllane.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;

/**
 * The course's buying-option ("glance") rows, one per glance; a glance holds no field to show yet,
 * so each row is an empty line.
 */
public class GlanceAdapter extends DataBinder<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<SkillLaneGlancesInfoServiceV4> glances = new ArrayList<>();

    public GlanceAdapter(DataBindAdapter adapter, Activity activity) {
        super(adapter);
        this.activity = activity;
    }

    public void setGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
        this.glances.clear();
        if (glances != null) {
            this.glances.addAll(glances);
        }
        notifyBinderDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(new TextView(activity)) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return glances.size();
    }
}
