/*
 * Fetches the entry list with a GET to getUrl() and decodes it as EntryList. loadDataFromNetwork
 * only forwards, so fetchEntryList can also be called directly.
 */
package melnevex.lib.n.shop.account;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class EntryListRequest extends MelnevexSpiceRequest {

  public EntryListRequest(String endpoint) {
    super(endpoint, EntryList.class);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchEntryList();
  }

  public EntryList fetchEntryList() throws Exception {
    return getCustomHeaderRest().getForObject(getUrl(), EntryList.class);
  }
}
