/*
 * Listener that casts each successful result to MagazineIssueHolder and forwards it to
 * onMagazineIssueHolder for subclasses to handle. By default both success and failure do nothing.
 */
package melnevex.lib.n.shop.catalog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class MagazineIssueCallback implements RequestListener {

  @Override public void onRequestSuccess(Object o) {
    onMagazineIssueHolder((MagazineIssueHolder) o);
  }

  public void onMagazineIssueHolder(MagazineIssueHolder issueContainer) {

  }

  @Override public void onRequestFailure(SpiceException spiceException) {

  }
}
