/*
 * Adapts a CategoryWidgetInfo to WidgetItem and builds child items from its sub widgets on each
 * call.
 */
package melnevex.libv3.ui.v4.widget;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;

public class CategoryWidgetItem implements WidgetItem {
  private CategoryWidgetInfo info;
  private int level;

  public CategoryWidgetItem(CategoryWidgetInfo info, int level) {
    this.info = info;
    this.level = level;
  }

  @Override
  public String getIconUrl() {
    return info.getIconImageUrl();
  }

  @Override
  public String getImageUrl() {
    return info.getImageUrl();
  }

  @Override
  public String getLinkUrl() {
    return info.getLinkUrl();
  }

  @Override
  public String getTitle() {
    return info.getTitle();
  }

  /**
   * Children get the same level as this item rather than one deeper, and a new list is built on
   * every call.
   */
  @Override
  public List<WidgetItem> getChildren() {
    List<WidgetItem> children = new ArrayList<>();
    for (CategoryWidgetInfo widget : info.getSubWidgets()) {
      children.add(new CategoryWidgetItem(widget, level));
    }
    return children;
  }

  /**
   * Expandability follows the info's widgets-included flag, separately from the sub widgets that
   * getChildren reads.
   */
  @Override
  public boolean isExpandable() {
    return info.isWidgetsIncluded();
  }

  @Override
  public int getDepth() {
    return level;
  }
}
