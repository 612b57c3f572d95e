/*
 * One search hit with its code, id, index, url, rank and total, each with a getter and setter. No
 * field is checked; values come from whatever fills the bean, such as decoding a
 * SearchResultHolder payload.
 */
package melnevex.lib.n.shop.catalog;

public class SearchResultItem {

  private String code;
  private int id;
  private int index;
  private String url;
  private int rank;
  private int total;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }
}
