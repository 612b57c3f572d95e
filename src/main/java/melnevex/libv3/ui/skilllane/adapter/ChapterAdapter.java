package melnevex.libv3.ui.skilllane.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;

/**
 * The course outline: one row per chapter with its part and name; a tap hands the chapter, marked
 * with its course, to the chapter listener.
 */
public class ChapterAdapter extends DataBinder<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<SkillLaneChaptersInfoServiceV4> chapters = new ArrayList<>();
    private SkillLaneInfoServiceV4 course;
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<SkillLaneChaptersInfoServiceV4> chapterListener;

    public ChapterAdapter(DataBindAdapter adapter, Activity activity) {
        super(adapter);
        this.activity = activity;
    }

    public void setCourse(SkillLaneInfoServiceV4 course) {
        this.course = course;
    }

    /** The chapters to list; the download url is the player's, which fetches each chapter itself. */
    public void setChapters(List<SkillLaneChaptersInfoServiceV4> chapters, String downloadUrl) {
        this.chapters.clear();
        if (chapters != null) {
            this.chapters.addAll(chapters);
        }
        notifyBinderDataSetChanged();
    }

    public void setChapterListener(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<SkillLaneChaptersInfoServiceV4> listener) {
        this.chapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        TextView view = new TextView(activity);
        view.setPadding(32, 24, 32, 24);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SkillLaneChaptersInfoServiceV4 chapter = chapters.get(position);
        String part = chapter.getParentName();
        ((TextView) holder.itemView).setText(part == null || part.isEmpty() ? chapter.getName() : part + " - " + chapter.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (course != null && chapter.getParentCourseID() == null) {
                    chapter.setParentCourseID(course.getId());
                }
                if (chapterListener != null) {
                    chapterListener.onResult(chapter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }
}
