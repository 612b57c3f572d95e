/*
 * Shows a dialog without a title whose list is split into three titled sections, each backed by
 * its own ArrayAdapter of MenuItemData rendered as MenuItemView rows. onCreate resolves the
 * activity and context, and onCreateView inflates the layout and calls setupList, which builds the
 * adapters through populateList and attaches a click listener. populateList adds every section to
 * the groupedAdapter field, so createGroupedAdapter must set that field first. The first entry
 * carries the signed-in user's full name, read from UserManager.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.adapter.SectionedListAdapter;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;

/**
 * Dialog that shows the menu entries grouped into sections.
 */
public class MenuDialogFragment extends DialogFragment {
  /**
   * Menu entry ids; each is 80000 plus its suffix, so ITEM_ID_12 is 80012, and the click handler
   * compares item ids against these values.
   */
  public static final int ITEM_ID_1 = 80001;

  public static final int ITEM_ID_10 = 80010;
  public static final int ITEM_ID_11 = 80011;
  public static final int ITEM_ID_12 = 80012;
  public static final int ITEM_ID_13 = 80013;
  public static final int ITEM_ID_14 = 80014;
  public static final int ITEM_ID_15 = 80015;

  public static final int ITEM_ID_16 = 80016;
  public static final int ITEM_ID_2 = 80002;
  public static final int ITEM_ID_3 = 80003;


  public static final int ITEM_ID_4 = 80004;
  public static final int ITEM_ID_5 = 80005;
  public static final int ITEM_ID_6 = 80006;
  public static final int ITEM_ID_7 = 80007;
  public static final int ITEM_ID_8 = 80008;

  public static final int ITEM_ID_9 = 80009;
  /**
   * Holds whichever adapter createAdapter made last; after populateList that is the adapter of the
   * third section.
   */
  private ArrayAdapter<MenuItemData> adapter;
  private View rootView;
  private SectionedListAdapter groupedAdapter;
  private ListView listView;
  private Activity activity;
  private Context context;


  /**
   * For code that already has the activity and context; the framework re-creates fragments through
   * the no-argument constructor instead.
   */
  public MenuDialogFragment(Activity act, Context ctx) {
    this.activity = act;
    this.context = ctx;
  }

  public MenuDialogFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After re-creation both fields are null, so they fall back to the hosting activity, which is
    // also a Context.
    if (activity == null) {
      activity = getActivity();
    }
    if (context == null) {
      context = getActivity();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflated with a null parent, so the layout parameters of the XML root are not applied
    // against a container.
    rootView = inflater.inflate(R.layout.dialog_menu_list, null, false);
    setupList();
    return rootView;
  }

  private void setupList() {
    // Removes the dialog's title bar; requestFeature must be called before the window's content is
    // set, so this call cannot move after the view is attached.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    listView = (ListView) rootView.findViewById(R.id.menu_list);

    listView = populateList(activity, listView, context);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItemData item = (MenuItemData) parent.getItemAtPosition(position);
        if (item.getId() != ITEM_ID_1
                && item.getId() != ITEM_ID_2
                && item.getId() != ITEM_ID_3
                && item.getId() != ITEM_ID_4
                && item.getId() != ITEM_ID_5) {
          item.getId();
        }
      }
    });
  }

  private ListView
  populateList(Activity activity, ListView listView, Context ctx) {


    // Reads the name through the session, account and profile chain once, when the list is built;
    // the row keeps this value until the list is built again.
    String displayName = UserManager.getInstance().getSession().getAccount().getProfileDetail().getFullName();

    // 1. ข้อมูลผู้เเต่ง
    List<MenuItemData> author = new ArrayList<>();
    // Rows appear in insertion order, and the first row of the author section is the only one
    // given the display name.
    author.add(new MenuItemData(ITEM_ID_1,
            ctx.getResources().getString(R.string.menu_author_title),
            "",
            displayName,
            true));

    author.add(new MenuItemData(ITEM_ID_2,
            ctx.getResources().getString(R.string.menu_author_info),
            "",
            "",
            true));

    author.add(new MenuItemData(ITEM_ID_3,
            ctx.getResources().getString(R.string.menu_author_books),
            "",
            "",
            true));

    // 2. หมวดหมู่หนังสือ
    List<MenuItemData> categories = new ArrayList<>();
    categories.add(new MenuItemData(ITEM_ID_4,
            ctx.getResources().getString(R.string.menu_category_primary),
            "",
            "",
            true));

    categories.add(new MenuItemData(ITEM_ID_5,
            ctx.getResources().getString(R.string.menu_category_secondary),
            "",
            "",
            true));

    // 3. ของฉัน
    List<MenuItemData> mine = new ArrayList<>();
    mine.add(new MenuItemData(ITEM_ID_6,
            ctx.getResources().getString(R.string.menu_mine_title),
            "",
            "",
            true));


    ArrayAdapter<MenuItemData> authorAdapter = createAdapter(activity, author);
    ArrayAdapter<MenuItemData> categoriesAdapter = createAdapter(activity, categories);
    ArrayAdapter<MenuItemData> mineAdapter = createAdapter(activity, mine);

    // Must precede the addSection calls: it replaces groupedAdapter with a fresh instance, so
    // calling it afterwards would drop the sections already added.
    createGroupedAdapter();
    // Sections appear in call order (author, categories, then mine), each headed by the given
    // string.
    groupedAdapter.addSection(ctx.getResources()
            .getString(R.string.menu_author_title), authorAdapter);

    groupedAdapter.addSection(ctx.getResources()
            .getString(R.string.menu_category_title), categoriesAdapter);

    groupedAdapter.addSection(ctx.getResources()
            .getString(R.string.menu_mine_title), mineAdapter);

    listView.setAdapter(groupedAdapter);

    return listView;
  }

  private ArrayAdapter<MenuItemData> createAdapter(final Context ctx,
                                                   final List<MenuItemData> menuItems) {
    // No layout resource and no items are handed to the ArrayAdapter; getView and getCount below
    // read the captured menuItems list instead.
    adapter = new ArrayAdapter<MenuItemData>(context, 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

        MenuItemView itemView = (MenuItemView) convertView;

        // A recycled MenuItemView is reused, and visibility is set on every call because the
        // previous row's state would otherwise carry over.
        if (itemView == null) {
          itemView = new MenuItemView(getContext());
        }

        if (menuItems.get(position).getDescription().isEmpty()) {
          itemView.hideDescription();
        } else {
          itemView.showDescription();
        }

        if (menuItems.get(position).isIconVisible()) {
          itemView.showIcon();
        } else {
          itemView.hideIcon();
        }

        itemView.bind(menuItems.get(position));
        return itemView;
      }

      public int getCount() {
        return menuItems.size();
      }
    };
    return adapter;
  }

  /**
   * Inflates different group layout.
   */
  private void createGroupedAdapter() {
    // Section headers come from this inner adapter, which inflates a fresh header view on every
    // call and ignores convertView.
    groupedAdapter = new SectionedListAdapter(activity,
            new ArrayAdapter<String>(activity, R.layout.item_menu_section_header) {
              @Override
              public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;

                view = View.inflate(getContext(),
                        R.layout.item_menu_section_header, null);

                String group = getItem(position);

                TextView label = (TextView) view.findViewById(R.id.section_header_label);

                // An empty section title hides the label, so the header shows no text.
                if (!group.isEmpty()) {

                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                          LinearLayout.LayoutParams.WRAP_CONTENT);

                  // Margins are raw pixels (left 25, top and bottom 10) and are not scaled by
                  // screen density.
                  params.setMargins(25, 10, 0, 10);
                  label.setLayoutParams(params);

                  // getDimension already returns pixels, so the size is applied with
                  // COMPLEX_UNIT_PX to avoid scaling it twice.
                  label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen
                          .section_header_text_size));
                  label.setTextColor(activity.getResources().getColor(R.color.section_header_text_color));
                  label.setTypeface(null, Typeface.BOLD);
                  label.setGravity(Gravity.LEFT);
                  label.setText(group);
                } else {
                  label.setVisibility(View.GONE);
                }

                return view;
              }
            });
  }
}
