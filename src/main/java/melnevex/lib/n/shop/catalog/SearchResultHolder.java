/*
 * Raw response typed through SearchResultItem: getData and setData route through getItem and
 * setItem, which call the superclass, so there is no loop. Setting any other type throws
 * ClassCastException.
 */
package melnevex.lib.n.shop.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SearchResultHolder extends ApiResponse {

  @Override public Object getData() {
    return getItem();
  }

  @Override public void setData(Object data) {
    setItem((SearchResultItem) data);
  }

  public SearchResultItem getItem() {
    return (SearchResultItem) super.getData();
  }

  public void setItem(SearchResultItem item) {
    super.setData(item);
  }
}
