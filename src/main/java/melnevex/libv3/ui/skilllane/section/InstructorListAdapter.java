/*
 * Feeds a classic list view with instructor rows, each showing a circular-cropped photo loaded by
 * Glide and the first and last name. setInstructors swaps the list in, getCount treats a null list
 * as empty, and getView reuses a row only when it carries a holder tag.
 */
package melnevex.libv3.ui.skilllane.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.ui.list.CircleTransform;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

public class InstructorListAdapter extends BaseAdapter
{

    private Context context;
    /**
     * Replaced by reference in setInstructors, which does not notify the view itself, so the
     * caller must call notifyDataSetChanged.
     */
    private List<SkillLaneInstructorsInfoServiceV4> instructors;
    private LayoutInflater inflater;

    public InstructorListAdapter(Context context)
    {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors)
    {
        this.instructors = instructors;
    }

    @Override
    public int getCount()
    {
        return instructors == null ? 0 : instructors.size();
    }

    @Override
    public Object getItem(int i)
    {
        // getItem always returns null and getItemId always 0, so nothing can look rows up by item
        // or id; getView reads the list directly.
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        // A null entry gets a blank, untagged View. If that view is later recycled as convertView,
        // it has no holder, so a new row is inflated in its place.
        SkillLaneInstructorsInfoServiceV4 instructor = instructors.get(i);
        if (instructor == null)
        {
            return new View(context);
        }
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null)
        {
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = inflater.inflate(R.layout.item_skill_lane_instructor, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.instructor_name);
            holder.image = (ImageView) convertView.findViewById(R.id.instructor_image);
            convertView.setTag(holder);
        }
        Glide.with(context)
                .load(instructor.getImage())
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)})
                .into(holder.image);
        // A missing name part prints as "null": first name Ann with no last name shows "Ann null".
        holder.name.setText(instructor.getFirstName() + " " + instructor.getLastName());
        return convertView;
    }

    /**
     * Caches the two row views, found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView name;
        ImageView image;
    }
}
