/*
 * Builds, without running them, the RoboSpice requests for a user's library service. Each public
 * method joins the base URL from ServiceUrls.getUserLibraryUrl() with ids to form a path, and
 * returns a typed SpringAndroidSpiceRequest for the caller to execute. Most paths are joined by
 * plain string concatenation, while the SkillLane paths go through Uri.Builder. The two SkillLane
 * content methods also read a parental-control setting through the Context held by MelnevexConfig.
 * The constructor prepares one IxvavelAlacarteRequestFactory pointed at the same base URL, and
 * getIxvavelFactory hands out that instance.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import android.content.Context;
import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.UserPermissionResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryRenameRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibrarySyncRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.ContentRevisionRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.DeleteAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.GetMagazineLibraryJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.InitSyncLibraryRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.RestoreAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneCanPurchaseRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneChapterStreamingUrlRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneCourseInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLanePurchaseFreeRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkDeleteRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkUpdateRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLibraryRequest;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.utils.ApplicationSetting;

public class ClientLibraryAPIService {

	private static final String ACTION_CHECK_USER_TEST = "/flags";

	/**
	 * Path pieces are concatenated raw, with no separators added, so the base URL must end with a
	 * slash for "user/" or "app/" to start a new segment. Ids are inserted unencoded as well.
	 */
	private static final String PATH_USR = "user/";
	private static final String ACTION_APP = "app/";
	private static final String ACTION_LIBRARY = "/library";
	/**
	 * The remove, book, magazine and all suffixes each extend /library and are appended directly
	 * after the appId, as in base + "user/u1/app/a9/library/book".
	 */
	private static final String ACTION_GET_DELETE_ITEM = ACTION_LIBRARY + "/remove";
	private static final String ACTION_GET_BOOK_LIBRARY = ACTION_LIBRARY + "/book";
	private static final String ACTION_GET_MAGAZINE_LIBRARY = ACTION_LIBRARY + "/magazine";
	private static final String ACTION_GET_ALL_LIBRARY = ACTION_LIBRARY + "/all";
	private static final String ACTION_GET_ALL_INCLUDE_AUDIO_LIBRARY = ACTION_LIBRARY + "/include/audio/all";
	private IxvavelAlacarteRequestFactory ixvavelFactory;

	/**
	 * One alacarte factory is made per service and given the same base URL this service uses;
	 * callers reach it through getIxvavelFactory.
	 */
	public ClientLibraryAPIService() {
		ixvavelFactory = new IxvavelAlacarteRequestFactory();
		ixvavelFactory.setUrl(getUrlapiPath());
	}

	private String getUrlapiPath() {
		return ServiceUrls.getUserLibraryUrl();
	}

	/**
	 * Asks the server for the user's flags. With userToken "u1" and appId "a9", the URL becomes
	 * base + "user/u1/app/a9/flags".
	 */
	public SpringAndroidSpiceRequest<UserPermissionResponse> requestCheckIsUserTest(final String userToken, final String appId, final String passToken) {
		final String url = getUrlapiPath() + PATH_USR + userToken + "/" + ACTION_APP + appId + ACTION_CHECK_USER_TEST;
		BaseMelnevexRequest<UserPermissionResponse> request = new BaseMelnevexRequest<UserPermissionResponse>(url, UserPermissionResponse.class, appId) {
			@Override
			public UserPermissionResponse loadDataFromNetwork() throws Exception {
				// The token version and pass token are applied inside loadDataFromNetwork, so they
				// take effect only when RoboSpice runs the request, just before the GET through
				// the custom-header template.
				setTokenVersion(2);
				setAuthorzieToken(passToken);
				return getCustomHeaderRest().getForObject(getUrl(), UserPermissionResponse.class);
			}
		};
		return request;
	}

	/**
	 * The book, magazine, all and removed-item lists all decode into GetMagazineLibraryCore and
	 * differ only in the URL suffix. The access token goes to the request, not into the path.
	 */
	public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetBookLibrary(final String userToken, final String appId, final String accessToken) {
		String url = getUrlapiPath() + PATH_USR + userToken + "/" + ACTION_APP + appId + ACTION_GET_BOOK_LIBRARY;
		return new GetMagazineLibraryJsonRequest(url, appId, accessToken);
	}

	public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetMagazineLibrary(final String userToken, final String appId, final String accessToken) {
		String url = getUrlapiPath() + PATH_USR + userToken + "/" + ACTION_APP + appId + ACTION_GET_MAGAZINE_LIBRARY;
		return new GetMagazineLibraryJsonRequest(url, appId, accessToken);
	}

	public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetAllLibrary(final String userToken, final String appId, final String accessToken) {
		String url = getUrlapiPath() + PATH_USR + userToken + "/" + ACTION_APP + appId + ACTION_GET_ALL_LIBRARY;
		return new GetMagazineLibraryJsonRequest(url, appId, accessToken);
	}

	public SpringAndroidSpiceRequest<RestoreAlacarteCore> requestRestoreItem(String cId, String userToken, String appId, String accessToken) {
		// Restore and delete build the identical app-first URL, for example base +
		// "app/a9/user/u1/library/c5". Which operation runs depends only on the request class
		// built here.
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userToken + "/library/" + cId;
		return new RestoreAlacarteJsonRequest(url, appId, accessToken);
	}

	public SpringAndroidSpiceRequest<RestoreAlacarteCore> requestDeleteItem(String cId, String userToken, String appId, String accessToken) {
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userToken + "/library/" + cId;
		return new DeleteAlacarteJsonRequest(url, appId, accessToken);
	}

	public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetDeleteItem(String userToken, String appId, String accessToken) {
		// Lists the items the user removed, at the user-first path ending in /library/remove.
		String url = getUrlapiPath() + PATH_USR + userToken + "/" + ACTION_APP + appId + ACTION_GET_DELETE_ITEM;
		return new GetMagazineLibraryJsonRequest(url, appId, accessToken);
	}

	/// SyncLibrary api

	public SpringAndroidSpiceRequest<ValueBooleanCore> requestInitSyncLibrary(String appId, int userId, List<RemovedItemInfo> removedItem) {
		// The sync endpoints address the user by numeric userId instead of a token and pass no
		// user token to the request. The removed-item list is handed to the request together with
		// the URL.
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/initsync";
		return new InitSyncLibraryRequest(url, appId, removedItem);
	}

	public SpringAndroidSpiceRequest<ValueBooleanCore> requestSyncLibrary(String appId, int userId, List<SyncLibraryRequestIncludeAudioInfo> syncItems) {
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/sync/library";
		return new SyncLibraryRequest(url, appId, syncItems);
	}

	public SpringAndroidSpiceRequest<ValueIntegerCore> requestContentRevision(String appId, int userId, String contentId) {
		// The contentId ends the path. For example, appId "a9", userId 7 and contentId "c5" give
		// base + "app/a9/user/7/content/revision/c5", and the result is a ValueIntegerCore.
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/content/revision/" + contentId;
		return new ContentRevisionRequest(url, appId);
	}

	public SpringAndroidSpiceRequest<CollectionLibraryCore> requestGetCollectionLibrary(int userId, String appId, String userToken) {
		// The collection endpoints put userId in the user-first path and pass userToken separately
		// to the request.
		String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + "/collection";
		return new CollectionLibraryGetInfoRequest(url, appId, userToken);
	}

	public SpringAndroidSpiceRequest<CollectionLibraryCore> requestSyncCollectionLibrary(int userId, String appId, String userToken, List<UserMatchingLibraryInfo> issueList) {
		String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + "/collection/sync";
		return new CollectionLibrarySyncRequest(url, appId, userToken, issueList);
	}

	public SpringAndroidSpiceRequest<ValueBooleanCore> requestRenameCollection(int userId, String appId, String userToken, List<UserMatchingLibraryInfo> issueList) {
		// Rename takes the same issue list type as collection sync, but goes to
		// /collection/rename/sync and returns only a ValueBooleanCore.
		String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + "/collection/rename/sync";
		return new CollectionLibraryRenameRequest(url, appId, userToken, issueList);
	}

	public SpringAndroidSpiceRequest<UserSyncBookMarkCore> requestGetSyncBookmarkInfo(String appId, int userId, String userToken, String itemId) {
		// Bookmark get, submit and update all key the path on itemId; submit and update add /sync
		// or /update after it.
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + itemId;
		return new SyncBookmarkGetInfoRequest(url, appId, userToken);
	}

	public SpringAndroidSpiceRequest<ValueBooleanCore> requestSubmitSyncBookmark(String appId, int userId, String userToken, String itemId,
			SubmitSyncBookMarkRequestInfo bookMarkInfo) {
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + itemId + "/sync";
		return new SyncBookmarkSubmitRequest(url, appId, userToken, bookMarkInfo);
	}

	public SpringAndroidSpiceRequest<ValueBooleanCore> requestUpdateSyncBookmark(String appId, int userId, String userToken, String itemId,
			UpdateSyncBookmarkRequestInfo bookMarkInfo) {
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + itemId + "/update";
		return new SyncBookmarkUpdateRequest(url, appId, userToken, bookMarkInfo);
	}

	public SpringAndroidSpiceRequest<ValueBooleanCore> requestDeleteSyncBookmark(String appId, int userId, String userToken, int bookmarkId) {
		// Delete uses the same path shape as the bookmark lookup but ends with the numeric
		// bookmarkId instead of an itemId.
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + bookmarkId;
		return new SyncBookmarkDeleteRequest(url, appId, userToken);
	}

	public SpringAndroidSpiceRequest<UserSyncLastPageCore> requestGetSyncLatestPage(String appId, int userId, String userToken, String itemId) {
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/lastestpage/" + itemId;
		return new SyncLatestPageGetInfoRequest(url, appId, userToken);
	}

	public SpringAndroidSpiceRequest<StatusResponse> requestSubmitSyncLatestPage(String appId, int userId, String userToken, String itemId, String itemType,
			int pageNum) {
		// The page data travels in the path. For example, itemId "c5", itemType "book" and pageNum
		// 12 yield .../usersync/lastestpage/c5/book/page/12, so the request itself carries only
		// appId and userToken.
		String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/lastestpage/" + itemId + "/" + itemType + "/page/"
				+ pageNum;
		return new SyncLatestPageSubmitRequest(url, appId, userToken);
	}

	/**
	 * SkillLane course API.
	 */
	public SpringAndroidSpiceRequest<SkillLaneCourseResult> requestSkillLaneCourse(final String appId, final String courseId, final int userId) {
		// Uri.Builder.appendPath encodes each segment, so a courseId or appId containing a slash
		// or space stays a single path segment, unlike in the concatenated URLs above. The new
		// segments follow the base URL's own path.
		String url = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appId).appendPath("user").appendPath(String.valueOf(userId))
				.appendPath("skilllane").appendPath("course").appendPath(courseId).build().toString();

		// Stays false when no Context is registered in MelnevexConfig, so the request goes out with
		// the flag off.
		boolean isAllowMature = false;
		// The flag passed to the request comes from ApplicationSetting.isEnableParentalControl,
		// read through this Context.
		Context context = MelnevexConfig.getInstance().getContext();
		if (context != null) {
			isAllowMature = ApplicationSetting.isEnableParentalControl(context);
		}

		return new SkillLaneCourseInfoRequest(url, appId, isAllowMature);
	}

	/**
	 * SkillLane chapter streaming URL API.
	 */
	public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestSkillLaneStreamingUrl(final String appId, final String courseId, final int chapterId,
			final int userId) {
		// Uses the same segments as the course URL plus chapter/{chapterId}. For example, course
		// "k1" with chapter 3 ends in .../skilllane/course/k1/chapter/3.
		String url = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appId).appendPath("user").appendPath(String.valueOf(userId))
				.appendPath("skilllane").appendPath("course").appendPath(courseId).appendPath("chapter").appendPath(String.valueOf(chapterId)).build()
				.toString();

		// Same Context-dependent flag logic as requestSkillLaneCourse: the flag stays false unless
		// a Context is registered.
		boolean isAllowMature = false;
		Context context = MelnevexConfig.getInstance().getContext();
		if (context != null) {
			isAllowMature = ApplicationSetting.isEnableParentalControl(context);
		}
		return new SkillLaneChapterStreamingUrlRequest(url, appId, isAllowMature);
	}

	public SpringAndroidSpiceRequest<ValueBooleanCore> requestCanPurchaseSkillLane(final String appId, final int userId, final String courseId) {
		// The purchase check and the free redeem send no user token and no parental flag; only the
		// URL and appId reach the request.
		String url = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appId).appendPath("user").appendPath(String.valueOf(userId))
				.appendPath("skilllane").appendPath("course").appendPath(courseId).appendPath("canpurchase").build().toString();

		return new SkillLaneCanPurchaseRequest(url, appId);
	}

	public SpringAndroidSpiceRequest<StatusResponse> purchaseSkilllaneFreeProduct(final String appId, final int userId, final String courseId) {
		// Adds redeem/free after the course id, as in .../course/k1/redeem/free.
		String url = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appId).appendPath("user").appendPath(String.valueOf(userId))
				.appendPath("skilllane").appendPath("course").appendPath(courseId).appendPath("redeem").appendPath("free").build().toString();
		return new SkillLanePurchaseFreeRequest(url, appId);
	}

	/**
	 * Returns the factory made in the constructor rather than a new one, so every caller of this
	 * service shares it.
	 */
	public IxvavelAlacarteRequestFactory getIxvavelFactory() {
		return ixvavelFactory;
	}

}
