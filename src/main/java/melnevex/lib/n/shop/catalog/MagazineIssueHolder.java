/*
 * Raw response whose payload is read as a MagazineIssue. getData and getIssue return the same
 * object, cast when read.
 */
package melnevex.lib.n.shop.catalog;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MagazineIssueHolder extends ApiResponse {

  @Override public Object getData() {
    return getIssue();
  }

  public MagazineIssue getIssue() {
    return (MagazineIssue) super.getData();
  }
}
