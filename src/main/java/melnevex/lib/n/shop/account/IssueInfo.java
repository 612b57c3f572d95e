/*
 * Plain data holder for one issue: its number, page count, title and publish date, each with a
 * getter and setter. No checks are made, so the values are whatever the caller or a deserializer
 * sets.
 */
package melnevex.lib.n.shop.account;

import java.util.Date;

public class IssueInfo {

  private int issueNumber;
  private int pageCount;
  private String title;
  private Date publishDate;

  public int getIssueNumber() {
    return issueNumber;
  }

  public void setIssueNumber(int issueNumber) {
    this.issueNumber = issueNumber;
  }

  public int getPageCount() {
    return pageCount;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Date getPublishDate() {
    return publishDate;
  }

  public void setPublishDate(Date publishDate) {
    this.publishDate = publishDate;
  }
}
