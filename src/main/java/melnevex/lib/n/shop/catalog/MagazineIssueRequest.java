/*
 * Sends a GET to getUrl() with path appended unchanged and decodes the body as
 * MagazineIssueHolder, the type MagazineIssueCallback expects as its result.
 */
package melnevex.lib.n.shop.catalog;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class MagazineIssueRequest extends MelnevexSpiceRequest {

  private String path;

  public MagazineIssueRequest(String endpoint, String path) {
    super(endpoint, MagazineIssueHolder.class);
    this.path = path;
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchMagazineIssue();
  }

  public MagazineIssueHolder fetchMagazineIssue() throws Exception {
    return getCustomHeaderRest().getForObject(getUrl() + path, MagazineIssueHolder.class);
  }
}
