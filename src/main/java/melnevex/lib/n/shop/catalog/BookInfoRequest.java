/*
 * Sends the same GET as BookInfoListRequest, getUrl() followed by the raw path, but decodes the
 * body as BookInfoListResponse instead.
 */
package melnevex.lib.n.shop.catalog;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class BookInfoRequest extends MelnevexSpiceRequest {

  private String path;

  public BookInfoRequest(String endpoint, String path) {
    super(endpoint, BookInfoListResponse.class);
    this.path = path;
  }

  @Override
  public Object loadDataFromNetwork() throws Exception {
    return fetchBookInfo();
  }

  public BookInfoListResponse fetchBookInfo() throws Exception {
    return getCustomHeaderRest().getForObject(getUrl() + path, BookInfoListResponse.class);
  }
}
