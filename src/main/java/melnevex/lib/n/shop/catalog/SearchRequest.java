/*
 * Posts a catalog search to getUrl() with a category code, a keyword and a paging window of start
 * and length, and decodes the reply as SearchResultHolder.
 */
package melnevex.lib.n.shop.catalog;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class SearchRequest extends MelnevexSpiceRequest {

  private String categoryCode;
  private String keyword;
  private int start;
  private int length;

  public SearchRequest(String endpoint, String categoryCode, String keyword, int start, int length) {
    super(endpoint, SearchResultHolder.class);
    this.categoryCode = categoryCode;
    this.keyword = keyword;
    this.start = start;
    this.length = length;
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return search();
  }

  public SearchResultHolder search() throws Exception {
    // The values are of mixed types, so the map holds Object. The two ints are boxed as Integer,
    // and the strings go in as given, nulls included.
    Map<String, Object> payload = new HashMap<>();
    payload.put("CategoryCode", categoryCode);
    payload.put("Keyword", keyword);
    payload.put("Start", start);
    payload.put("Length", length);

    return getCustomHeaderRest().postForObject(getUrl(), payload, SearchResultHolder.class);
  }
}
