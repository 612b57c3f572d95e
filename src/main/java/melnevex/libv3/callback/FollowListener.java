/*
 * Single callback passing updated follow info and the list position it belongs to.
 */
package melnevex.libv3.callback;

import melnevex.libv3.service.shop.GetUserFollowInfo;

public interface FollowListener {

    void onFollowUpdated(GetUserFollowInfo followInfo, int position);
}
