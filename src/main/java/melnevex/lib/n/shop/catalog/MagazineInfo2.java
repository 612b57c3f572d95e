/*
 * Magazine entry with a name and an availability flag, shaped like BookInfo2 but used for
 * magazines.
 */
package melnevex.lib.n.shop.catalog;

public class MagazineInfo2 {

  private boolean available;
  private String name;

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
