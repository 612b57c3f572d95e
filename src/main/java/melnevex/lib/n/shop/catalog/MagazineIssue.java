/*
 * Title and availability flag of one magazine issue, read back from MagazineIssueHolder through
 * getIssue.
 */
package melnevex.lib.n.shop.catalog;

public class MagazineIssue {

  private boolean available;
  private String title;

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
