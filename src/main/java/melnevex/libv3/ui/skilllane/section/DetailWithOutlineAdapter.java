/*
 * Builds the full course page list from six binders keyed by enum: a detail header, buying-option
 * rows, a coach title, a coach row, an outline title and chapter rows. setCourse pushes one course
 * into every binder that needs it. setChapters and setChapterListener reach only the chapter
 * binder and are called later, once the chapters are built. itemTypeOf turns a position into a key
 * using the glance and chapter binders' current counts, so the sections shift whenever either
 * count changes.
 */
package melnevex.libv3.ui.skilllane.section;

import androidx.fragment.app.FragmentActivity;

import com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.adapter.ChapterAdapter;
import melnevex.libv3.ui.skilllane.adapter.CoachAdapter;
import melnevex.libv3.ui.skilllane.adapter.DetailAdapter;
import melnevex.libv3.ui.skilllane.adapter.GlanceAdapter;
import melnevex.libv3.ui.skilllane.adapter.HeaderAdapter;

public class DetailWithOutlineAdapter extends EnumMapBindAdapter
{

    /**
     * Held so that itemTypeOf can read the glance count, which fixes where every later section
     * starts.
     */
    private GlanceAdapter glanceAdapter;
    private ChapterAdapter chapterAdapter;

    public DetailWithOutlineAdapter(FragmentActivity activity)
    {
        super();
        putBinder(DetailItemType.HEADER_DETAIL, new DetailAdapter(this, activity));
        glanceAdapter = new GlanceAdapter(this, activity);
        putBinder(DetailItemType.BUYING_OPTION, glanceAdapter);
        putBinder(DetailItemType.COACH_HEADER, new HeaderAdapter(this, activity, activity.getString(R.string.coach_header)));
        putBinder(DetailItemType.COACH, new CoachAdapter(this, activity));
        putBinder(DetailItemType.COURSE_OUTLINE_HEADER, new HeaderAdapter(this, activity, activity.getString(R.string.course_outline_header)));
        chapterAdapter = new ChapterAdapter(this, activity);
        putBinder(DetailItemType.COURSE_OUTLINE, chapterAdapter);
    }

    public void setCourse(SkillLaneInfoServiceV4 course)
    {
        chapterAdapter.setCourse(course); // to deliver "course" to the outline adapter also
        // course must be non-null, because its glances and instructors are read directly.
        setHeader(course);
        setGlances(course.getGlances());
        setInstructors(course.getInstructors());
    }

    private void setHeader(SkillLaneInfoServiceV4 course)
    {
        DetailAdapter headerAdapter = (DetailAdapter) getDataBinder(DetailItemType.HEADER_DETAIL);
        headerAdapter.setCourse(course);
    }

    private void setGlances(List<SkillLaneGlancesInfoServiceV4> glances)
    {
        GlanceAdapter glanceAdapter = (GlanceAdapter) getDataBinder(DetailItemType.BUYING_OPTION);
        glanceAdapter.setGlances(glances);
    }

    private void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors)
    {
        CoachAdapter coachAdapter = (CoachAdapter) getDataBinder(DetailItemType.COACH);
        coachAdapter.setInstructors(instructors);
    }

    public void setChapters(ArrayList<SkillLaneChaptersInfoServiceV4> currentParts, String drmUrl)
    {
        ChapterAdapter chapterAdapter = (ChapterAdapter) getDataBinder(DetailItemType.COURSE_OUTLINE);
        chapterAdapter.setChapters(currentParts, drmUrl);
    }

    public void setChapterListener(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<SkillLaneChaptersInfoServiceV4> listener)
    {
        ChapterAdapter chapterAdapter = (ChapterAdapter) getDataBinder(DetailItemType.COURSE_OUTLINE);
        chapterAdapter.setChapterListener(listener);
    }

    @Override public Enum getEnumFromPosition(int i)
    {
        return itemTypeOf(i);
    }

    @Override public Enum getEnumFromOrdinal(int i)
    {
        return itemTypeFromOrdinal(i);
    }

    /**
     * Worked layout for 2 glances and 3 chapters: position 0 is the header and 1 to 2 are buying
     * options. buyingOptionEndPosition is 3, the coach title; 4 is the coach row and 5 the outline
     * title. Positions 6 to 8 are chapters, up to 5 + 3 inclusive, and 9 onward is DEFAULT. With
     * no glances, the coach title moves to position 1.
     */
    public DetailItemType itemTypeOf(int position)
    {
        if (position == 0)
        {
            return DetailItemType.HEADER_DETAIL;
        }

        int buyingOptionStartPosition = 1;
        int buyingOptionEndPosition = buyingOptionStartPosition + glanceAdapter.getItemCount();

        if (position >= buyingOptionStartPosition && position < buyingOptionEndPosition)
        {
            return DetailItemType.BUYING_OPTION;
        }
        else if (position == buyingOptionEndPosition)
        {
            return DetailItemType.COACH_HEADER;
        }
        else if (position == buyingOptionEndPosition + 1)
        {
            return DetailItemType.COACH;
        }
        else if (position == buyingOptionEndPosition + 2)
        {
            return DetailItemType.COURSE_OUTLINE_HEADER;
        }
        else if (position <= buyingOptionEndPosition + 2 + chapterAdapter.getItemCount())
        {
            return DetailItemType.COURSE_OUTLINE;
        }

        // DEFAULT has no binder registered in the constructor.
        return DetailItemType.DEFAULT;
    }

    public DetailItemType itemTypeFromOrdinal(int i)
    {
        // Maps a stored view type back to its key; the ordinal must be within the enum's range, or
        // an ArrayIndexOutOfBoundsException is thrown.
        return DetailItemType.values()[i];
    }

    enum DetailItemType
    {
        HEADER_DETAIL,
        BUYING_OPTION,
        COACH_HEADER, // same as course outline header
        COACH, // same as instructor
        COURSE_OUTLINE_HEADER,
        COURSE_OUTLINE,
        DEFAULT
    }
}
