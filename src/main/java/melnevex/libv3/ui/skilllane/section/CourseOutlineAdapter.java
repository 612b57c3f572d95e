/*
 * Lays out a course outline as a two-section list: a title row at position 0 and one row per
 * chapter after it. Each section is served by its own binder, registered under an enum key.
 * itemTypeOf maps positions to keys using the chapter binder's live item count, so setChapters
 * followed by a refresh moves where the outline ends. setCourse, setChapters and
 * setChapterListener only forward to the chapter binder.
 */
package melnevex.libv3.ui.skilllane.section;

import androidx.fragment.app.FragmentActivity;

import com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter;

import java.util.ArrayList;

import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.skilllane.adapter.ChapterAdapter;
import melnevex.libv3.ui.skilllane.adapter.HeaderAdapter;

public class CourseOutlineAdapter extends EnumMapBindAdapter
{

    /**
     * Kept in a field so itemTypeOf can read the chapter count; the setters fetch the same binder
     * back through getDataBinder.
     */
    private ChapterAdapter chapterAdapter;

    public CourseOutlineAdapter(FragmentActivity activity)
    {
        super();
        putBinder(CourseOutlineItemType.COURSE_OUTLINE_HEADER, new HeaderAdapter(this, activity, activity.getString(R.string.course_outline_header)));
        chapterAdapter = new ChapterAdapter(this, activity);
        putBinder(CourseOutlineItemType.COURSE_OUTLINE, chapterAdapter);
    }

    public void setCourse(SkillLaneInfoServiceV4 course)
    {
        ChapterAdapter chapterAdapter = (ChapterAdapter) getDataBinder(CourseOutlineItemType.COURSE_OUTLINE);
        chapterAdapter.setCourse(course);
    }

    public void setChapters(ArrayList<SkillLaneChaptersInfoServiceV4> currentParts, String downloadUrl)
    {
        ChapterAdapter chapterAdapter = (ChapterAdapter) getDataBinder(CourseOutlineItemType.COURSE_OUTLINE);
        chapterAdapter.setChapters(currentParts, downloadUrl);
    }

    public void setChapterListener(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<SkillLaneChaptersInfoServiceV4> listener)
    {
        ChapterAdapter chapterAdapter = (ChapterAdapter) getDataBinder(CourseOutlineItemType.COURSE_OUTLINE);
        chapterAdapter.setChapterListener(listener);
    }

    @Override
    public Enum getEnumFromPosition(int i)
    {
        return itemTypeOf(i);
    }

    @Override
    public Enum getEnumFromOrdinal(int i)
    {
        return itemTypeFromOrdinal(i);
    }

    /**
     * With three chapters, position 0 is the header, positions 1 to 3 are outline rows, and
     * position 4 or later falls to DEFAULT, which has no binder registered here.
     */
    public CourseOutlineItemType itemTypeOf(int position)
    {
        if (position == 0)
        {
            return CourseOutlineItemType.COURSE_OUTLINE_HEADER;
        }

        int outlineStartPosition = 1;
        int outlineEndPosition = outlineStartPosition + chapterAdapter.getItemCount();

        if (position >= outlineStartPosition && position < outlineEndPosition)
        {
            return CourseOutlineItemType.COURSE_OUTLINE;
        }

        return CourseOutlineItemType.DEFAULT;
    }

    public CourseOutlineItemType itemTypeFromOrdinal(int i)
    {
        // Reverses ordinal(); an ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return CourseOutlineItemType.values()[i];
    }

    enum CourseOutlineItemType
    {
        COURSE_OUTLINE_HEADER,
        COURSE_OUTLINE,
        DEFAULT
    }
}
