/*
 * Feeds an ExpandableListView with menu groups whose children are looked up by group title in a
 * map of MenuItem2 lists. Group rows show the title and force their group open each time they are
 * drawn. Child rows show the item title, and swap the account entry for a sign-in label or a
 * profile name depending on the current UserManager session. Ids are plain positions and are
 * declared unstable.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.libv3.R;

public class MenuAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    /**
     * Keyed by group title; every entry of groups must be a key here, because getChild and
     * getChildrenCount use the looked-up list directly.
     */
    private HashMap<String, ArrayList<MenuItem2>> childrenByGroup;


    public MenuAdapter(Context context, List<String> groups, HashMap<String, ArrayList<MenuItem2>> childrenByGroup) {
        super();
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: position to title through groups, then title to list, so two groups
        // with the same title share one child list.
        return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MenuItem2 menuItem2 = (MenuItem2) getChild(groupPosition, childPosition);

        // A recycled row is reused as it is, so every branch below sets visibility explicitly;
        // otherwise a name or icon from a previous item would linger.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_menu_child, null);
        }

        TextView itemName = (TextView) convertView
                .findViewById(R.id.menu_child_name);

        TextView profileDisplayName = (TextView) convertView
                .findViewById(R.id.menu_child_display_name);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.menu_child_icon);

        String item = menuItem2.getTitle();

        // Account row: with a registered session it keeps the account title and shows the profile
        // full name when one exists; otherwise the title becomes the sign-in string and the name
        // line is hidden.
        if (item.equals(context.getString(R.string.menu_account))) {

            Session<ApiClient> session = UserManager.getInstance()
                    .getSession();

            if (session != null && session.isRegistered()) {

                UserSession account = session.getAccount();

                if (account != null && account.getProfileDetail() != null) {
                    profileDisplayName.setVisibility(View.VISIBLE);
                    profileDisplayName.setText(account.getProfileDetail().getFullName());
                } else {
                    profileDisplayName.setVisibility(View.GONE);
                }

            } else {
                item = context.getString(R.string.menu_sign_in);
                profileDisplayName.setVisibility(View.GONE);
            }

        } else {
            profileDisplayName.setVisibility(View.GONE);
        }

        itemName.setText(item);

        // Icons are shown only for items of the fourth group.
        if (getGroup(groupPosition).equals(groups.get(3))) {
            // The groups.get(3) check above needs at least four groups before any child is drawn;
            // matching is by title, so a group sharing the fourth title also shows icons.
            imageView.setVisibility(View.VISIBLE);
            // The item id doubles as a drawable resource id; 0, which the Fragment constructor of
            // MenuItem2 leaves in place, hides the icon.
            int icon = menuItem2.getId();
            if (icon != 0) {
                imageView.setImageResource(icon);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_menu_group, null);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.menu_group_title);
        tvTitle.setText(groupTitle);
        // The parent is cast to the ExpandableListView; expanding on every draw keeps all groups
        // open, and a collapsed group is reopened the next time its header is rendered.
        ExpandableListView listView = (ExpandableListView) parent;
        listView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are raw positions, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
