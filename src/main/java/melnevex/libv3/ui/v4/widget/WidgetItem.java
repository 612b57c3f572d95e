/*
 * Node contract for a widget tree: display URLs and title, link target, children, whether the node
 * can expand, and its depth.
 */
package melnevex.libv3.ui.v4.widget;

import java.util.List;

public interface WidgetItem {
  String getIconUrl();

  String getImageUrl();

  String getLinkUrl();

  String getTitle();

  List<WidgetItem> getChildren();

  boolean isExpandable();

  int getDepth();
}
