/*
 * Holds one user's session: the username, account type and guest mode, a set of load-state flags,
 * and the cached subscription list. It also keeps registries of loaders, one per issue, account,
 * preview issue or category request. The get...Loader methods search these lists before they
 * create and append a new loader. Most remaining methods build a request from the app's API client
 * and run it through executeRequest or executeRequestList, which forward the result to a listener.
 * clearStorage resets the flags and subscriptions but keeps the cached loaders.
 */
package melnevex.lib.request;

import melnevex.lib.config.StorageManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.m.cache.ReadingListCache;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;
import melnevex.lib.ui.c.items.IssueItem;

public class UserSession {

	/**
	 * All the boolean load states live in this object, so clearStorage can reset them at once by
	 * replacing it.
	 */
	private SessionFlags flags;

	private String username;
	private int accountType;
	private boolean guestMode;

	private AppSession api;
	private List<UserSubscriptionInfo> subscriptions;

	private PaysbuyClient paysbuyClient;

	/**
	 * These five lists only grow: each get...Loader method appends a new loader when it finds no
	 * match, and nothing here removes one.
	 */
	private List<PageListLoader> issueItems = new ArrayList<PageListLoader>();
	/**
	 * Searched by getEpubInfoLoader through isSameIssue.
	 */
	private List<EpubInfoLoader> pageItems = new ArrayList<EpubInfoLoader>();
	/**
	 * Searched by getSubscriptionLoader through the account id.
	 */
	private List<SubscriptionLoader2> categoryItems = new ArrayList<SubscriptionLoader2>();
	/**
	 * Searched by getPreviewLoader through the issue code alone.
	 */
	private List<PreviewLoader> previewLists = new ArrayList<PreviewLoader>();
	/**
	 * Searched by getCategoryLoader through isSameRequest.
	 */
	private List<CategoryLoader> entries = new ArrayList<CategoryLoader>();

	/**
	 * Five fixed caches, picked by position by getRemoveAction and getCompleteAction, so the order
	 * of the entries matters.
	 */
	private ReadingListCache[] actions = new ReadingListCache[] {
			new ReadingListCache(0, "remove"),
			new ReadingListCache(1, "remove"),
			new ReadingListCache(0, "complete"),
			new ReadingListCache(1, "complete"),
			new ReadingListCache(3, "complete") };

	/**
	 * Created together with the session and returned by getLister.
	 */
	private AccountInfoLoader lister;

	/**
	 * Created on the first call to getStore.
	 */
	private MagazineIssueCache store;

	/**
	 * Kept apart from the flags; clearStorage and setDataValid set it directly.
	 */
	private boolean loaded;

	/**
	 * Subscriptions, lister and flags are created fresh for every session; the given AppSession is
	 * only stored.
	 */
	public UserSession(AppSession api, String username, int accountType,
			boolean guestMode) {
		this.subscriptions = new ArrayList<UserSubscriptionInfo>();
		this.lister = new AccountInfoLoader();
		this.flags = new SessionFlags();

		this.api = api;
		this.username = username;
		this.accountType = accountType;
		this.guestMode = guestMode;

		this.flags = new SessionFlags();
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void markLoaded() {
		this.loaded = true;
	}

	/**
	 * ready and loggedIn are read from the flags, so clearStorage turns both of them false.
	 */
	public boolean isReady() {
		return this.flags.ready;
	}

	public boolean isLoggedIn() {
		return this.flags.loggedIn;
	}

	public boolean isSubscriptionsLoaded() {
		return flags.subscriptionsLoaded;
	}

	public boolean isIssuesLoaded() {
		return flags.issuesLoaded;
	}

	public boolean isPagesLoaded() {
		return flags.pagesLoaded;
	}

	public boolean isCategoriesLoaded() {
		return flags.categoriesLoaded;
	}

	public boolean isActionsLoaded() {
		return flags.actionsLoaded;
	}

	public void markSubscriptionsLoaded() {
		flags.subscriptionsLoaded = true;
	}

	public void markIssuesLoaded() {
		flags.issuesLoaded = true;
	}

	public void markPagesLoaded() {
		flags.pagesLoaded = true;
	}

	public void markCategoriesLoaded() {
		flags.categoriesLoaded = true;
	}

	public void markActionsLoaded() {
		flags.actionsLoaded = true;
	}

	public void markReady() {
		flags.ready = true;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.flags.loggedIn = loggedIn;
	}

	/**
	 * False for the name "d", for "guest" in any case, and for a null username, whose
	 * NullPointerException is caught. For example, "Guest" lowercases to "guest" and gives false,
	 * while "D" gives true.
	 */
	public boolean isRegisteredUser() {
		try {
			return !username.equals("d")
					&& !username.toLowerCase().equals("guest");
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Created lazily and then reused for the life of the session, even across clearStorage.
	 */
	public MagazineIssueCache getStore() {
		if (store == null) {
			store = new MagazineIssueCache();
		}
		return store;
	}

	/**
	 * Searches the list with isSameIssue and returns the first match; otherwise it creates, stores
	 * and returns a new loader.
	 */
	public EpubInfoLoader getEpubInfoLoader(IssueItem item) {
		for (EpubInfoLoader i : pageItems) {
			if (i.isSameIssue(item)) {
				return i;
			}
		}

		EpubInfoLoader ii = new EpubInfoLoader(item);
		pageItems.add(ii);
		return ii;
	}

	/**
	 * Compares the IssueItem's issue code with each loader's getIssueCode2(); when none matches,
	 * it adds a new PageListLoader built from the given store.
	 */
	public PageListLoader getIssueLoader(IssueMetaStore metaBook) {

		int size = this.issueItems.size();
		for (int i = 0; i < size; i++) {
			PageListLoader item = issueItems.get(i);
			if (metaBook.getIssueCode().getIssueCode()
					.equals(item.getIssueCode2())) {
				return item;
			}
		}
		PageListLoader loader = new PageListLoader(metaBook);
		this.issueItems.add(loader);
		return loader;
	}

	/**
	 * accountId must not be null once the list holds any loader, since equals is called on it.
	 */
	public SubscriptionLoader2 getSubscriptionLoader(String accountId) {
		int size = this.categoryItems.size();
		for (int i = 0; i < size; i++) {
			SubscriptionLoader2 item = categoryItems.get(i);
			if (accountId.equals(item.getAccountId())) {
				return item;
			}
		}
		SubscriptionLoader2 item = new SubscriptionLoader2(accountId);
		this.categoryItems.add(item);
		return item;
	}

	/**
	 * Matches on the issue code only, so a later call with another title or content type gets the
	 * first loader unchanged.
	 */
	public PreviewLoader getPreviewLoader(String issueCode, String title, int contentType) {
		int size = this.previewLists.size();
		for (int i = 0; i < size; i++) {
			PreviewLoader item = previewLists.get(i);
			if (issueCode.equals(item.getIssueCode())) {
				return item;
			}
		}
		PreviewLoader item = new PreviewLoader(issueCode, title, contentType);
		previewLists.add(item);
		return item;
	}

	/**
	 * The candidate is built first so that isSameRequest can compare it. When an equal loader
	 * already exists, the candidate is dropped and the stored loader is returned.
	 */
	public CategoryLoader getCategoryLoader(String keyText, String category,
			int subCategoryId, int type) {

		CategoryLoader new_category = new CategoryLoader(keyText, category,
				subCategoryId, type);

		int size = this.entries.size();
		for (int i = 0; i < size; i++) {
			CategoryLoader item = entries.get(i);
			if (item.isSameRequest(new_category))
				return item;
		}

		this.entries.add(new_category);
		return new_category;
	}

	/**
	 * Type 0 gets the (0, remove) cache; every other type shares the (1, remove) cache.
	 */
	public ReadingListCache getRemoveAction(int type) {
		if (type == 0) {
			return actions[0];
		}
		return actions[1];
	}

	/**
	 * Types 0 and 2 share the (0, complete) cache, type 3 gets (3, complete), and any other type
	 * gets (1, complete). For example, type 2 returns actions[2].
	 */
	public ReadingListCache getCompleteAction(int type) {
		if (type == 0 || type == 2) {
			return actions[2];
		}
		if (type == 3) {
			return actions[4];
		}
		return actions[3];
	}

	public AccountInfoLoader getLister() {
		return this.lister;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * @return the key of this user's local data (library database, cache folder, files): the
	 * account's numeric id, which the library requests also send as the user id (AutoDownloadHelper),
	 * and under which EpubLoader and EPUBActivity find the same files.
	 */
	public String getUserId() {
		return String.valueOf(accountType);
	}

	/**
	 * @return whether cached issue data may be used (the storage setting).
	 */
	public boolean isUseCache() {
		return StorageManager.isUseCache();
	}

	/**
	 * Records that the sample (preview) issues have been loaded for this user.
	 */
	public void markSampleLoaded() {
		flags.previewsLoaded = true;
	}

	public int getAccountType() {
		return accountType;
	}

	public boolean isGuestMode() {
		return guestMode;
	}

	/**
	 * Returns the list itself, so changes made by callers show up here, and clearSubscriptions
	 * empties it for them too.
	 */
	public List<UserSubscriptionInfo> getSubscriptions() {
		return subscriptions;
	}

	public void clearSubscriptions() {
		subscriptions.clear();
	}

	/**
	 * Marks the loaded account data (its subscriptions) as still valid or stale; stale data is
	 * loaded again.
	 */
	public void setDataValid(boolean valid) {
		// Only loaded and subscriptionsLoaded change; the other flags keep their values.
		this.loaded = valid;
		this.flags.subscriptionsLoaded = valid;
	}

	/**
	 * Forgets this user's loaded subscriptions and load state (on sign-out or reset).
	 */
	public void clearStorage() {
		clearSubscriptions();
		this.loaded = false;
		// A new SessionFlags sets every flag false, including loggedIn and ready; the loader
		// lists, the store and the lister are kept.
		this.flags = new SessionFlags();
	}

	@Deprecated
	public UserSubscriptionInfo getSubscription(String issueCode) {
		int size = subscriptions.size();
		for (int i = 0; i < size; i++) {
			UserSubscriptionInfo info = subscriptions.get(i);
			if (issueCode.equals(info.getMagazineCode())) {
				return info;
			}
		}
		return null;
	}

	@Deprecated
	public void loadAccount(Context ctx,
			final AccountListener<AccountInfo> callback) {
		// Uses the lister from AppSession's storage and binds it to that loader's current source
		// before running it.
		AccountInfoLoader loader = AppSession.getInstance().getStorage()
				.getLister();

		BaseRequest<AccountInfo> request = loader.bind(loader.getSource());
		executeRequest(ctx, callback, "", request);
	}

	/**
	 * Like the other account actions below, this builds the request from the shared API client and
	 * hands it to executeRequest, with issueCode as the request code.
	 */
	@Deprecated
	public void submitWishBook(Context ctx,
			final AccountListener<UserWishListInfo> callback, String issueCode) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserWishListInfo> request = apiClient
				.submitWishBook(issueCode);
		executeRequest(ctx, callback, issueCode, request);
	}

	@Deprecated
	public void submitWishMagazine(Context ctx,
			final AccountListener<UserWishListInfo> callback, String issueCode) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserWishListInfo> request = apiClient
				.submitWishMagazine(issueCode);
		executeRequest(ctx, callback, issueCode, request);
	}

	@Deprecated
	public void removeWishBook(Context ctx,
			final AccountListener<UserWishListInfo> callback, String issueCode) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserWishListInfo> request = apiClient
				.removeWishBook(issueCode);
		executeRequest(ctx, callback, issueCode, request);
	}

	@Deprecated
	public void removeWishMagazine(Context ctx,
			final AccountListener<UserWishListInfo> callback, String issueCode) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserWishListInfo> request = apiClient
				.removeWishMagazine(issueCode);
		executeRequest(ctx, callback, issueCode, request);
	}

	/**
	 * params and type are passed to the API client as given; params also serves as the request
	 * code.
	 */
	@Deprecated
	public void followBookCategory(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient.followBookCategory(
				params, type);
		executeRequest(ctx, callback, params, request);
	}

	@Deprecated
	public void followMagazineCategory(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient
				.followMagazineCategory(params, type);
		executeRequest(ctx, callback, params, request);
	}

	@Deprecated
	public void followAuthor(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient.followAuthor(params,
				type);
		executeRequest(ctx, callback, params, request);
	}

	@Deprecated
	public void followPublisher(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient.followPublisher(params,
				type);
		executeRequest(ctx, callback, params, request);
	}

	public void unfollowBookCategory(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient.unfollowBookCategory(
				params, type);
		executeRequest(ctx, callback, params, request);
	}

	public void unfollowMagazineCategory(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient
				.unfollowMagazineCategory(params, type);
		executeRequest(ctx, callback, params, request);
	}

	public void unfollowAuthor(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient.unfollowAuthor(params,
				type);
		executeRequest(ctx, callback, params, request);
	}

	public void unfollowPublisher(Context ctx,
			final AccountListener<UserFollowInfo> callback, String params,
			int type) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserFollowInfo> request = apiClient.unfollowPublisher(
				params, type);
		executeRequest(ctx, callback, params, request);
	}

	/**
	 * As in the wish and follow methods, issueCode is both the argument of the request and the
	 * request code.
	 */
	public void getSyncLastPageInfo(Context ctx,
			final AccountListener<UserSyncLastPageInfo> callback,
			String issueCode) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserSyncLastPageInfo> request = apiClient
				.getSyncLastPageInfo(issueCode);
		executeRequest(ctx, callback, issueCode, request);
	}

	public void submitSyncLastPage(Context ctx,
			final AccountListener<UserWishListInfo> callback,
			String issueCode, int pageNumber) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserWishListInfo> request = apiClient.submitSyncLastPage(
				issueCode, pageNumber);
		executeRequest(ctx, callback, issueCode, request);
	}

	/**
	 * Bookmarks arrive as a list, so this goes through executeRequestList and a PageListener
	 * rather than an AccountListener.
	 */
	public void getSyncBookMarkInfo(Context ctx,
			final PageListener<UserSyncBookMarkInfo> callback, String issueCode) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<List<UserSyncBookMarkInfo>> request = apiClient
				.getSyncBookMarkInfo(issueCode);
		executeRequestList(ctx, callback, issueCode, request);
	}

	public void submitSyncBookMark(Context ctx,
			final AccountListener<UserWishListInfo> callback,
			String issueCode, int pageNumber, int startTextPosition,
			int endTextPosition, String query) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserWishListInfo> request = apiClient.submitSyncBookMark(
				issueCode, pageNumber, startTextPosition, endTextPosition,
				query);
		executeRequest(ctx, callback, issueCode, request);
	}

	/**
	 * The request identifies the bookmark by id alone; params serves only as the request code.
	 */
	public void removeSyncBookMark(Context ctx,
			final AccountListener<UserWishListInfo> callback,
			String params, int id) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		BaseRequest<UserWishListInfo> request = apiClient
				.removeSyncBookMark(id);
		executeRequest(ctx, callback, params, request);
	}

	/**
	 * Receives a single-item result; executeRequest skips a null listener.
	 */
	public static abstract interface AccountListener<T> {
		public abstract void onResult(Result<T> result);
	}

	/**
	 * Receives a result whose data is a list, as delivered by executeRequestList.
	 */
	public static abstract interface PageListener<T> {
		public abstract void onResult(Result<List<T>> result);
	}

	/**
	 * Every flag starts false; previewsLoaded is set by markSampleLoaded.
	 */
	private class SessionFlags {

		boolean loggedIn = false;

		boolean subscriptionsLoaded = false;
		boolean issuesLoaded = false;
		boolean pagesLoaded = false;
		boolean actionsLoaded = false;
		boolean previewsLoaded = false;
		boolean entriesLoaded = false;
		boolean categoriesLoaded = false;

		boolean ready = false;

	}

	/**
	 * Attaches a callback that passes the result on to callback when it is non-null, then starts
	 * the request; a cancellation reaches no listener.
	 */
	public <E> void executeRequestList(Context ctx,
			final PageListener<E> callback, String requestCode,
			final BaseRequest<List<E>> request) {
		request.setCallback(new RequestCallback<List<E>>() {

			@Override
			public void onResult(Result<List<E>> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
		request.execute2(ctx);
	}

	/**
	 * Passes results on the same way as executeRequestList, but for single-item results. The
	 * callback is attached before execute2 starts the request, and onCancelled does nothing, so a
	 * cancelled request never reaches the listener.
	 */
	public <E> void executeRequest(Context ctx,
			final AccountListener<E> callback, String requestCode,
			final BaseRequest<E> request) {
		request.setCallback(new RequestCallback<E>() {

			@Override
			public void onResult(Result<E> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
		request.execute2(ctx);
	}

}
