/*
 * Keeps one process-wide factory instance whose subclass builds Spice requests returning
 * LaneListResponse and LaneAssetListResponse for a book, reader and app. The concrete factory is
 * installed with setmCurrentInstance and read back with getmCurrentInstance.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.i.lane.LaneAssetListResponse;
import melnevex.lib.ookbeeme.service.i.lane.LaneListResponse;

public abstract class IxvavelRequestFactory {

	/**
	 * Null until setmCurrentInstance is called, so getmCurrentInstance returns null before then; a
	 * later set replaces it.
	 */
	private static IxvavelRequestFactory mCurrentInstance;
	public static IxvavelRequestFactory getmCurrentInstance() {
		return mCurrentInstance;
	}
	
	public static void setmCurrentInstance(IxvavelRequestFactory mCurrentInstance) {
		IxvavelRequestFactory.mCurrentInstance = mCurrentInstance;
	}

	public abstract com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<LaneListResponse> requestIxvavelIndex(int bookId, String readerId, String appId,
			ContentType contentType);

	public abstract com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<LaneAssetListResponse> requestIxvavelPrivateUrl(int bookId, String readerId,
			String appId, String clientType, ContentType contentType);
	
}
