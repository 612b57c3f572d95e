/*
 * Sends a GET to getUrl() with path appended as is, so path must carry any slash or query it
 * needs. The body is decoded as BookInfoList.
 */
package melnevex.lib.n.shop.catalog;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class BookInfoListRequest extends MelnevexSpiceRequest {

  private String path;

  public BookInfoListRequest(String endpoint, String path) {
    super(endpoint, BookInfoList.class);
    this.path = path;
  }

  @Override
  public Object loadDataFromNetwork() throws Exception {
    return fetchBookInfoList();
  }

  public BookInfoList fetchBookInfoList() throws Exception {
    return getCustomHeaderRest().getForObject(getUrl() + path, BookInfoList.class);
  }
}
