/*
 * Common read-only view of a shop item's detail data, implemented here for books and magazines.
 */
package melnevex.libv3.ui.v4.detail.ui.common.detailinfo;

import android.content.Context;

public interface DetailInfoItem {

    String getCode(); // code

    String getHeadCode();

    String getUrl(); //url

    String getCoverImageUrl(); //coverUrl

    String getName(); // Name

    String getMessage(Context context); //message
}
