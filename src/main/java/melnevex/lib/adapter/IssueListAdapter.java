/*
 * Builds one list row per PickerItem, showing its title and choosing a status icon and an alert
 * from the shared DetailIssueItem and the mode fixed at construction. In active mode a check marks
 * the item whose info equals the active format, unless the view comes from the detail page. In
 * purchase mode each row asks DownloadQueue whether the issue is pending. If it is not, the row
 * shows a cart icon, which becomes a check when BaseLibraryUtils reports the info complete.
 */
package melnevex.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melnevex.lib.R;
import melnevex.lib.DownloadQueue;
import melnevex.lib.download.ContentItem;
import melnevex.lib.ui.PickerItem;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.v3.utils.BaseLibraryUtils;

public class IssueListAdapter extends BaseAdapter {
  @Override
  public Object getItem(int position) {
    return getIssue(position);
  }

  public static int MODE_ACTIVE = 0;
  public static int MODE_PURCHASE = 1;

  private Context context;
  private List<PickerItem> issues;
  private DetailIssueItem displayState;
  private int mode;

  public IssueListAdapter(Context context, List<PickerItem> issues,
                          DetailIssueItem displayState, int mode) {
    this.context = context;
    this.issues = issues;
    this.displayState = displayState;
    this.mode = mode;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflates only when the list passes no recycled view; a recycled row keeps the text, color
    // and visibility its earlier item set.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.issue_list_item, null, true);
    }
    TextView title = (TextView) convertView
        .findViewById(R.id.issue_title);
    TextView alert = (TextView) convertView.findViewById(R.id.issue_alert);
    ImageView check = (ImageView) convertView.findViewById(R.id.issue_check);
    PickerItem issue = getIssue(position);

    // Calls equals on getActiveFormat(), so the active format must not be null; the check shows
    // only when it equals this item's info and the view is not from the detail page.
    if (mode == MODE_ACTIVE
        && (displayState.getActiveFormat().equals(issue.getInfo())
        && !displayState.isViewFromDetailPage())) {
      check.setVisibility(View.VISIBLE);
      check.setImageResource(R.drawable.ic_check);
    } else {
      check.setVisibility(View.GONE);
    }

    // Runs after the active-mode branch and overrides the check visibility it set.
    if (mode == MODE_PURCHASE) {
      // issue is still pending in the queue
      ContentItem item = new ContentItem(displayState.getIssueCode(),
          issue.getInfo());
      if (DownloadQueue.getInstance().isPending(item)) {
        alert.setText(context.getResources().getString(R.string.pending_title)
            + " " + context.getResources().getString(R.string.pending_message));
        alert.setTextColor(context.getResources().getColor(
            android.R.color.holo_red_light));
        alert.setVisibility(View.VISIBLE);
      } else {
        alert.setVisibility(View.GONE);
        check.setVisibility(View.VISIBLE);
        // add cart icon
        check.setImageResource(R.drawable.ic_cart);
        // add check icon
        if (BaseLibraryUtils.getInstance().isCompleteInfo(displayState,
            issue.getInfo())) {
          check.setImageResource(R.drawable.ic_check);
        }
      }
    }

    title.setText(getIssue(position).getTitle());
    return convertView;
  }

  @Override
  public int getCount() {
    return issues.size();
  }

  /**
   * Every row reports id 0.
   */
  @Override
  public long getItemId(int arg0) {
    return 0;
  }

  public PickerItem getIssue(int position) {
    return issues.get(position);
  }

}
