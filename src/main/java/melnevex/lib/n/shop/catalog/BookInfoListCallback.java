/*
 * Listener that casts each successful result to BookInfoList and passes it to onBookInfoList for
 * subclasses to override. Failures do nothing unless overridden.
 */
package melnevex.lib.n.shop.catalog;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class BookInfoListCallback implements RequestListener {

  @Override
  public void onRequestSuccess(Object o) {
    onBookInfoList((BookInfoList) o);
  }

  public void onBookInfoList(BookInfoList bookInfoList) {

  }

  @Override
  public void onRequestFailure(SpiceException spiceException) {

  }
}
