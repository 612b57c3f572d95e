/*
 * Builds a shorter course list without the chapter outline: a detail header, buying-option rows, a
 * coach title and one coach row. Each comes from a binder registered under an enum key. setCourse
 * fills the header, glance and coach binders from one course. itemTypeOf places the sections using
 * the glance binder's current count.
 */
package melnevex.libv3.ui.skilllane.section;

import androidx.fragment.app.FragmentActivity;

import com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter;

import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.adapter.CoachAdapter;
import melnevex.libv3.ui.skilllane.adapter.GlanceAdapter;
import melnevex.libv3.ui.skilllane.adapter.HeaderAdapter;

public class ShortDetailAdapter extends EnumMapBindAdapter
{

    /**
     * Kept so that itemTypeOf can read the glance count, which places the coach rows.
     */
    private GlanceAdapter glanceAdapter;

    public ShortDetailAdapter(FragmentActivity activity)
    {
        super();
        putBinder(ShortDetailItemType.HEADER_DETAIL, new melnevex.libv3.ui.skilllane.adapter.DetailAdapter(this, activity));
        glanceAdapter = new GlanceAdapter(this, activity);
        putBinder(ShortDetailItemType.BUYING_OPTION, glanceAdapter);
        putBinder(ShortDetailItemType.COACH_HEADER, new HeaderAdapter(this, activity, activity.getString(R.string.coach_header)));
        putBinder(ShortDetailItemType.COACH, new CoachAdapter(this, activity));
    }

    /**
     * course must be non-null, because its glances and instructors are read directly.
     */
    public void setCourse(SkillLaneInfoServiceV4 course)
    {
        setHeader(course);
        setGlances(course.getGlances());
        setInstructors(course.getInstructors());
    }

    private void setHeader(SkillLaneInfoServiceV4 course)
    {
        melnevex.libv3.ui.skilllane.adapter.DetailAdapter headerAdapter = (melnevex.libv3.ui.skilllane.adapter.DetailAdapter) getDataBinder(ShortDetailItemType.HEADER_DETAIL);
        headerAdapter.setCourse(course);
    }

    private void setGlances(List<SkillLaneGlancesInfoServiceV4> glances)
    {
        GlanceAdapter glanceAdapter = (GlanceAdapter) getDataBinder(ShortDetailItemType.BUYING_OPTION);
        glanceAdapter.setGlances(glances);
    }

    private void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors)
    {
        CoachAdapter coachAdapter = (CoachAdapter) getDataBinder(ShortDetailItemType.COACH);
        coachAdapter.setInstructors(instructors);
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
     * With 2 glances: position 0 is the header, 1 to 2 are buying options, 3 is the coach title
     * and 4 the coach row. Position 5 onward is DEFAULT, which has no binder here. With no
     * glances, the coach title sits at position 1.
     */
    public ShortDetailItemType itemTypeOf(int position)
    {
        if (position == 0)
        {
            return ShortDetailItemType.HEADER_DETAIL;
        }

        int buyingOptionStartPosition = 1;
        int buyingOptionEndPosition = buyingOptionStartPosition + glanceAdapter.getItemCount();

        if (position >= buyingOptionStartPosition && position < buyingOptionEndPosition)
        {
            return ShortDetailItemType.BUYING_OPTION;
        }
        else if (position == buyingOptionEndPosition)
        {
            return ShortDetailItemType.COACH_HEADER;
        }
        else if (position == buyingOptionEndPosition + 1)
        {
            return ShortDetailItemType.COACH;
        }

        return ShortDetailItemType.DEFAULT;
    }

    public ShortDetailItemType itemTypeFromOrdinal(int i)
    {
        // An ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return ShortDetailItemType.values()[i];
    }

    enum ShortDetailItemType
    {
        HEADER_DETAIL,
        BUYING_OPTION,
        COACH_HEADER, // same as course outline header
        COACH, // same as instructor
        DEFAULT
    }
}
