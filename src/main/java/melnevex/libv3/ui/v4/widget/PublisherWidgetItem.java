/*
 * Wraps a publisher widget as a WidgetItem whose children are the category widgets passed in.
 */
package melnevex.libv3.ui.v4.widget;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.servicev4.shop.publisher.PublisherCategoryJson;

public class PublisherWidgetItem implements WidgetItem {
  private final PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity widget;
  private List<CategoryWidgetInfo> categories;

  public PublisherWidgetItem(PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity widget, List<CategoryWidgetInfo> categories) {
    this.categories = categories;
    this.widget = widget;
  }

  /**
   * The icon and the image both use the widget's image URL.
   */
  @Override
  public String getIconUrl() {
    return widget.getImageUrl();
  }

  @Override
  public String getImageUrl() {
    return widget.getImageUrl();
  }

  @Override
  public String getLinkUrl() {
    return widget.getLinkUrl();
  }

  @Override
  public String getTitle() {
    return widget.getTitle();
  }

  /**
   * Each supplied category becomes a CategoryWidgetItem at level 1, the same depth this item
   * reports.
   */
  @Override
  public List<WidgetItem> getChildren() {
    List<WidgetItem> children = new ArrayList<>();
    for (CategoryWidgetInfo widget : categories) {
      children.add(new CategoryWidgetItem(widget, 1));
    }

    return children;
  }

  /**
   * Always expandable, even when the category list is empty.
   */
  @Override
  public boolean isExpandable() {
    return true;
  }

  @Override
  public int getDepth() {
    return 1;
  }
}
