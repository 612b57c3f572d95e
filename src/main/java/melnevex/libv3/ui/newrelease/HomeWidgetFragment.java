/*
 * Fetches new-release widget lists for one content type from the shop service through a RoboSpice
 * manager and shows them in a grid, with paid and free variants, a category filter popup and
 * end-of-list paging. rebuildContentFrame starts the first load: it requests the top categories
 * until that succeeds, then the paid list for the current type, guarded by a per-type flag that
 * the success callback sets. loadWidgets, fetchWidgets, loadWidgetsPage and showMessage switch
 * between paid and free, either by reloading a fixed new-release list or by rewriting the current
 * widget key and going through setWidgetIdForType to loadByKey. The per-type key fields, result
 * fields and item lists belong to ShopWidgetFragment and are shared by all these paths, so the key
 * last written for a type decides which widget the paging requests read from.
 */
package melnevex.libv3.ui.newrelease;
import melnevex.libv3.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.feature.featured.BookFeatureView;
import melnevex.libv3.ui.feature.featured.WidgetInfoItem;
import melnevex.libv3.ui.fragment.ShopWidgetFragment;
import melnevex.libv3.ui.topseller.TopSellerPopup;
import melnevex.libv3.ui.topseller.book.BookCardView;
import melnevex.libv3.utilities.DeepLinkRouter2;

public class HomeWidgetFragment extends ShopWidgetFragment<WidgetInfo> {
	/**
	 * Categories for the filter popup; starts empty and is replaced, not copied into, by
	 * setWidgetInfos once the top-categories request succeeds, so the popup shows no categories
	 * before that.
	 */
	private List<WidgetInfo> widgetInfos = new ArrayList<>();

	/**
	 * Cache keys for the new-release requests; the first load and the reload of the same list pass
	 * the same key, so both read and write one cached entry for the duration passed beside it,
	 * while paid and free lists are cached apart.
	 */
	private static final String KEY_NEWRELEASE_BOOK_PAID = "key_v3_melnevex_newrelease_book_paid";
	private static final String KEY_NEWRELEASE_BOOK_FREE = "key_v3_melnevex_newrelease_book_free";

	private static final String KEY_NEWRELEASE_MAGAZINE_PAID = "key_v3_melnevex_newrelease_magazine_paid";
	private static final String KEY_NEWRELEASE_MAGAZINE_FREE = "key_v3_melnevex_newrelease_magazine_free";

	private static final String KEY_NEWRELEASE_NEWSPAPER_PAID = "key_v3_melnevex_newrelease_newspaper_paid";
	private static final String KEY_NEWRELEASE_NEWSPAPER_FREE = "key_v3_melnevex_newrelease_newspaper_free";

	private static final String KEY_NEWRELEASE_DISNEY_PAID = "key_v3_melnevex_newrelease_disney_paid";
	private static final String KEY_NEWRELEASE_DISNEY_FREE = "key_v3_melnevex_newrelease_disney_free";

	private static final String KEY_NEWRELEASE_NOVEL_PAID = "key_v3_melnevex_newrelease_novel_paid";
	private static final String KEY_NEWRELEASE_NOVEL_FREE = "key_v3_melnevex_newrelease_novel_free";

	private static final String KEY_CATEGORIES_TOP = "key_v3_melnevex_categoriestop";

	/**
	 * type and the callbacks go to the base class; type is then read throughout as the current
	 * content type.
	 */
	public HomeWidgetFragment(int type, TabCallbacks callbacks) {
		super(type, callbacks);
	}

	/**
	 * Each type has its own guard flag, set to true only in the success callback of its paid list,
	 * so a fetch that failed or has not yet returned is issued again on the next rebuild while a
	 * loaded list is not fetched twice. The top-categories request follows the same rule through
	 * loaded, and types other than the five listed load no list here.
	 */
	@Override
	protected void rebuildContentFrame() {
		if (!loaded) {
			loadCurrentType();
		}
		if (type == ContentType.BOOK.getIntValue()) {
			if (!isLoading) {
				loadNewreleaseBookPaid();
			}
		} else if (type == ContentType.MAGAZINE.getIntValue()) {
			if (!needsRefresh)
				loadNewreleaseMagazinePaid();
		} else if (type == ContentType.NEWSPAPER.getIntValue()) {
			if (!hasMore) {
				loadNewreleaseNewspaperPaid();
			}
		} else if (type == ContentType.DISNEYBOOK.getIntValue()) {
			if (!firstLoad) {
				loadNewreleaseDisneyPaid();
			}
		} else if (type == ContentType.NOVEL.getIntValue()) {
			if (!pendingRefresh)
				loadNewreleaseNovelPaid();
		}
	}

	private void loadNewreleaseBookPaid() {
		// Fills the BOOK tab with the paid new-release list.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookPaid();
		// Cached under KEY_NEWRELEASE_BOOK_PAID; a request failure goes through showFetchError,
		// which shows the toast and ends the loading state.
		spiceManager.execute(request, KEY_NEWRELEASE_BOOK_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				showFetchError();

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				// isValidResult has already shown the toast, and returning leaves isLoading false
				// so the next rebuild requests again.
				if (!isValidResult(result)) {
					return;
				}
				finishLoading();

				// Because this key contains "newrelease", later paid/free switches in loadWidgets
				// and fetchWidgets reload the fixed lists instead of swapping a suffix, and
				// loadSubWidgetsBook pages with this key.
				keyPopular = "0.newrelease_book_paid";
				recommendResult = result;
				// The list object from the result becomes bookItems itself, so later page appends
				// and loadByKey refills work on that same list.
				bookItems = result.getResult().getSubListSubwidgets();
				setItems(bookItems);
				isLoading = true;
			}
		});
	}

	private void loadNewreleaseMagazinePaid() {
		// Sets the current type to magazine before the request, so adapter views, paging and item
		// clicks that read type treat the tab as magazines even if the request fails.
		type = ContentType.MAGAZINE.getIntValue();
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazinePaid();
		spiceManager.execute(request, KEY_NEWRELEASE_MAGAZINE_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				showFetchError();

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				finishLoading();

				// keyNewest plays the role for magazines that keyPopular plays for books: it
				// drives the magazine paid/free switches and magazine paging.
				keyNewest = "0.newrelease_magazine_paid";
				discountResult = result;
				magazineItems = result.getResult().getSubListSubwidgets();
				setItems(magazineItems);
				needsRefresh = true;
			}
		});
	}

	private void loadNewreleaseNewspaperPaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperPaid();
		spiceManager.execute(request, KEY_NEWRELEASE_NEWSPAPER_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				showFetchError();

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				finishLoading();

				// keyRecommend is the key loadSubWidgetsNewspaper pages with.
				keyRecommend = "0.newrelease_newspaper_paid";
				newestResult = result;
				newspaperItems = result.getResult().getSubListSubwidgets();
				setItems(newspaperItems);
				// Set only after the newspaper list arrives, which stops rebuildContentFrame from
				// requesting it again.
				hasMore = true;
			}
		});

	}

	private void loadNewreleaseDisneyPaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyPaid();
		spiceManager.execute(request, KEY_NEWRELEASE_DISNEY_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				showFetchError();

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				finishLoading();

				// Disney results use keyTop, popularResult and audioItems; loadSubWidgets has no
				// Disney branch, so this list does not grow on scroll.
				keyTop = "0.newrelease_disney_paid";
				popularResult = result;
				audioItems = result.getResult().getSubListSubwidgets();
				setItems(audioItems);
				firstLoad = true;
			}
		});
	}

	private void loadNewreleaseNovelPaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelPaid();
		spiceManager.execute(request, KEY_NEWRELEASE_NOVEL_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				showFetchError();

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				finishLoading();

				// Novel results use keyBest, featuredResult and novelItems; like Disney,
				// loadSubWidgets has no novel branch.
				keyBest = "0.newrelease_novel_paid";
				featuredResult = result;
				novelItems = result.getResult().getSubListSubwidgets();
				setItems(novelItems);
				pendingRefresh = true;
			}
		});
	}

	private void loadCurrentType() {
		// Executed without a cache key or duration, and a failure is silent and leaves loaded
		// false, so the next rebuild asks again.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCategoriesTop();
		spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				// Keeps only the subwidgets that filterByContentType returns for the current type;
				// onFilterClicked hands this list to the popup.
				setWidgetInfos(filterByContentType(result.getResult().getSubListSubwidgets(), type));
				loaded = true;
			}
		});
	}

	/**
	 * @return true if the result is valid
	 */
	private boolean isValidResult(WidgetRequestResult result) {
		// The catch covers a null result or an exception from its getters; that case, a null
		// result body or a null subwidget list all show the toast, end loading and return false,
		// so every caller just returns.
		try {
			if (result.getResult() == null || result.getResult().getSubListSubwidgets() == null) {
				showFetchError();
				return false;
			}
		} catch (Exception e) {
			showFetchError();
			return false;
		}
		return true;
	}

	/**
	 * Used by the first-load failure paths and by isValidResult; finishLoading here keeps the
	 * loading indicator from staying up after an error.
	 */
	private void showFetchError() {
		Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
		finishLoading();
	}

	@Override
	protected void bindAdapter() {
		// Resource id 0 is never inflated because getView is overridden, and getCount reads the
		// base class's items, so the adapter's own array stays unused and items decides what the
		// grid shows.
		adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// New views are built only when no recycled view is passed in; the casts below
				// assume AppConfig.useFeatureView still has the value it had when the view was
				// created.
				if (convertView == null) {
					if (AppConfig.useFeatureView) {
						convertView = new BookFeatureView(getContext(), spiceManager, presenter, type);
					} else {
						convertView = new BookCardView(getContext(), spiceManager, presenter, type);
					}
				}
				if (AppConfig.useFeatureView) {
					BookFeatureView featureView = (BookFeatureView) convertView;
					featureView.bind(new WidgetInfoItem(items.get(position)));
					featureView.setRatingVisible(true);
				} else {
					BookCardView cardView = (BookCardView) convertView;
					cardView.bind(new WidgetInfoItem(items.get(position)));
					cardView.showIndex(position);
				}
				// Records the last position rendered, whichever view kind was used.
				lastIndex = position;
				return convertView;
			}

			@Override
			public int getCount() {
				return items.size();
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// openWidgetItem reads only the item and the last argument, so the clicked
				// position picks both the item and its index in items for the router.
				openWidgetItem(items.get(position), type, titleView.getText().toString(), position);
			}
		});
		// load the next page once the last item becomes visible
		FragmentTabs.getSharedInstance().attachToGridView(gridView, new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible 40, 8 visible, 48 in total gives 40 + 8 = 48, equal to
				// the total, so a page is requested at offset 48. An empty grid gives 0 and
				// returns at once.
				int lastVisiblePosition = firstVisibleItem + visibleItemCount;
				if (lastVisiblePosition == 0) {
					return;
				}
				// showEmpty blocks further page loads until the requested page has been appended
				// or has failed, so reaching the end of the list triggers one page load at a time.
				if (lastVisiblePosition == totalItemCount && !showEmpty) {
					showEmpty = true;
					// The offset is the current item count and the page size is fixed at 48;
					// loadSubWidgets requests only for books, magazines and newspapers, so for
					// other types showEmpty stays set.
					loadSubWidgets(totalItemCount, 48, type);
				}
			}
		});
	}

	@Override
	protected void loadByKey(String key) {
		// The cache key is the prefix joined with the widget key, so each widget id has its own
		// cached entry.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(key);
		spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + key, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				// selectedType, set by setWidgetIdForType just before this request, picks which
				// list is refilled; the list is cleared and refilled in place, so the same list
				// object stays the one paging appends to. Any other value drops the result.
				switch (selectedType) {
					case 5:
						audioItems.clear();
						audioItems.addAll(result.getResult().getSubListSubwidgets());
						setItems(audioItems);
						showContent();
						break;
					case 0:
						magazineItems.clear();
						magazineItems.addAll(result.getResult().getSubListSubwidgets());
						setItems(magazineItems);
						showContent();
						break;
					case 6:
						novelItems.clear();
						novelItems.addAll(result.getResult().getSubListSubwidgets());
						setItems(novelItems);
						showContent();
						break;
					case 1:
						bookItems.clear();
						bookItems.addAll(result.getResult().getSubListSubwidgets());
						setItems(bookItems);
						showContent();
						break;
					case 2:
						newspaperItems.clear();
						newspaperItems.addAll(result.getResult().getSubListSubwidgets());
						setItems(newspaperItems);
						showContent();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void loadWidgets(int type) {
		// Switches a type's current list to its paid version. Example for case 0: keyNewest
		// "x.new.free" gives indexOf 1, so the key becomes "x" + ".new.paid" = "x.new.paid" and
		// setWidgetIdForType loads it. An empty key returns at once, and a key with neither
		// "newrelease" nor ".new.free" is left as is and nothing loads.
		switch (type) {
			case 0:
				if (keyNewest.isEmpty()) {
					return;
				}
				// A key containing "newrelease" in any letter case marks a new-release list, which
				// has no suffix to swap, so the fixed paid key is restored and that list reloaded
				// directly.
				if (keyNewest.toLowerCase().contains("newrelease")) {
					keyNewest = "0.newrelease_magazine_paid";
					reloadNewreleaseMagazinePaid();
					return;
				}
				int xpaid = keyNewest.indexOf(".new.free");
				if (xpaid != -1) {
					keyNewest = keyNewest.substring(0, xpaid) + ".new.paid";
					setWidgetIdForType(keyNewest, ContentType.MAGAZINE.getIntValue());
				}
				break;
			case 1:
				if (keyPopular.isEmpty()) {
					return;
				}
				if (keyPopular.toLowerCase().contains("newrelease")) {
					keyPopular = "0.newrelease_book_paid";
					reloadNewreleaseBookPaid();
					return;
				}
				int freePopular = keyPopular.indexOf(".new.free");
				if (freePopular != -1) {
					keyPopular = keyPopular.substring(0, freePopular) + ".new.paid";
					setWidgetIdForType(keyPopular, ContentType.BOOK.getIntValue());
				}
				break;
			case 2:
				if (keyRecommend.isEmpty()) {
					return;
				}
				if (keyRecommend.toLowerCase().contains("newrelease")) {
					keyRecommend = "0.newrelease_newspaper_paid";
					reloadNewreleaseNewspaperPaid();
					return;
				}
				int xfree = keyRecommend.indexOf(".new.free");
				if (xfree != -1) {
					keyRecommend = keyRecommend.substring(0, xfree) + ".new.paid";
					setWidgetIdForType(keyRecommend, ContentType.NEWSPAPER.getIntValue());
				}
				break;
			case 5:
				if (keyTop.isEmpty()) {
					return;
				}
				if (keyTop.toLowerCase().contains("newrelease")) {
					keyTop = "0.newrelease_disney_paid";
					reloadNewreleaseDisneyPaid();
					return;
				}
				int xfreeTop = keyTop.indexOf(".new.free");
				if (xfreeTop != -1) {
					keyTop = keyTop.substring(0, xfreeTop) + ".new.paid";
					setWidgetIdForType(keyTop, ContentType.DISNEYBOOK.getIntValue());
				}
				break;
			case 6:
				if (keyBest.isEmpty()) {
					return;
				}
				if (keyBest.toLowerCase().contains("newrelease")) {
					keyBest = "0.newrelease_novel_paid";
					reloadNewreleaseNovelPaid();
					return;
				}
				int xfreeBest = keyBest.indexOf(".new.free");
				if (xfreeBest != -1) {
					keyBest = keyBest.substring(0, xfreeBest) + ".new.paid";
					setWidgetIdForType(keyBest, ContentType.NOVEL.getIntValue());
				}
				break;
		}
	}

	@Override
	protected void fetchWidgets(int type) {
		// Mirror of loadWidgets toward the free version: a new-release key is set to the fixed
		// free key and reloaded, otherwise ".new.paid" is swapped for ".new.free", so "x.new.paid"
		// becomes "x.new.free". Empty keys and keys without either marker load nothing.
		switch (type) {
			case 0:
				if (keyNewest.isEmpty()) {
					return;
				}
				if (keyNewest.toLowerCase().contains("newrelease")) {
					keyNewest = "0.newrelease_magazine_free";
					reloadNewreleaseMagazineFree();
					return;
				}
				int xpaid = keyNewest.indexOf(".new.paid");
				if (xpaid != -1) {
					keyNewest = keyNewest.substring(0, xpaid) + ".new.free";
					setWidgetIdForType(keyNewest, ContentType.MAGAZINE.getIntValue());
				}
				break;
			case 1:
				if (keyPopular.isEmpty()) {
					return;
				}
				if (keyPopular.toLowerCase().contains("newrelease")) {
					keyPopular = "0.newrelease_book_free";
					// Books use loadNewreleaseBookFree here, which like the reload methods neither
					// ends loading nor sets a guard flag.
					loadNewreleaseBookFree();
					return;
				}
				int xpaidPopular = keyPopular.indexOf(".new.paid");
				if (xpaidPopular != -1) {
					keyPopular = keyPopular.substring(0, xpaidPopular) + ".new.free";
					setWidgetIdForType(keyPopular, ContentType.BOOK.getIntValue());
				}
				break;
			case 2:
				if (keyRecommend.isEmpty()) {
					return;
				}
				if (keyRecommend.toLowerCase().contains("newrelease")) {
					keyRecommend = "0.newrelease_newspaper_free";
					reloadNewreleaseNewspaperFree();
					return;
				}
				int xfree = keyRecommend.indexOf(".new.paid");
				if (xfree != -1) {
					keyRecommend = keyRecommend.substring(0, xfree) + ".new.free";
					setWidgetIdForType(keyRecommend, ContentType.NEWSPAPER.getIntValue());
				}
				break;
			case 5:
				if (keyTop.isEmpty()) {
					return;
				}
				if (keyTop.toLowerCase().contains("newrelease")) {
					keyTop = "0.newrelease_disney_free";
					reloadNewreleaseDisneyFree();
					return;
				}
				int xNovel = keyTop.indexOf(".new.paid");
				if (xNovel != -1) {
					keyTop = keyTop.substring(0, xNovel) + ".new.free";
					setWidgetIdForType(keyTop, ContentType.DISNEYBOOK.getIntValue());
				}
				break;
			case 6:
				if (keyBest.isEmpty()) {
					return;
				}
				if (keyBest.toLowerCase().contains("newrelease")) {
					keyBest = "0.newrelease_novel_free";
					reloadNewreleaseNovelFree();
					return;
				}
				int xpaidBest = keyBest.indexOf(".new.paid");
				if (xpaidBest != -1) {
					keyBest = keyBest.substring(0, xpaidBest) + ".new.free";
					setWidgetIdForType(keyBest, ContentType.NOVEL.getIntValue());
				}
				break;
		}
	}

	@Override
	protected void loadWidgetsPage(int sortMode, int contentType) {
		// Unlike the two methods above, this always resets the type's key to its new-release value
		// whatever it held: sortMode 0 selects the paid list and any other value the free one.
		// Content types other than 0, 1, 2, 5 and 6 do nothing.
		switch (contentType) {
			case 0:
				if (sortMode == 0) {
					keyNewest = "0.newrelease_magazine_paid";
					reloadNewreleaseMagazinePaid();
				} else {
					keyNewest = "0.newrelease_magazine_free";
					reloadNewreleaseMagazineFree();
				}
				break;
			case 1:
				if (sortMode == 0) {
					keyPopular = "0.newrelease_book_paid";
					reloadNewreleaseBookPaid();
				} else {
					keyPopular = "0.newrelease_book_free";
					loadNewreleaseBookFree();
				}
				break;
			case 2:
				if (sortMode == 0) {
					keyRecommend = "0.newrelease_newspaper_paid";
					reloadNewreleaseNewspaperPaid();
				} else {
					keyRecommend = "0.newrelease_newspaper_free";
					reloadNewreleaseNewspaperFree();
				}
				break;
			case 5:
				if (sortMode == 0) {
					keyTop = "0.newrelease_disney_paid";
					reloadNewreleaseDisneyPaid();
				} else {
					keyTop = "0.newrelease_disney_free";
					reloadNewreleaseDisneyFree();
				}
				break;
			case 6:
				if (sortMode == 0) {
					keyBest = "0.newrelease_novel_paid";
					reloadNewreleaseNovelPaid();
				} else {
					keyBest = "0.newrelease_novel_free";
					reloadNewreleaseNovelFree();
				}
				break;
		}

	}

	private void loadNewreleaseBookFree() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookFree();
		// On success replaces recommendResult and bookItems with the free list; a request failure
		// is silent.
		spiceManager.execute(request, KEY_NEWRELEASE_BOOK_FREE, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				recommendResult = result;
				bookItems = result.getResult().getSubListSubwidgets();
				setItems(bookItems);
			}
		});
	}

	private void reloadNewreleaseBookPaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookPaid();
		// The reload methods repeat the first-load requests with the same cache keys but only swap
		// the result and list; loading state, guard flags and keys are left to their callers, and
		// request failures are silent while invalid results still toast through isValidResult.
		spiceManager.execute(request, KEY_NEWRELEASE_BOOK_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				recommendResult = result;
				bookItems = result.getResult().getSubListSubwidgets();
				setItems(bookItems);
			}
		});
	}

	private void reloadNewreleaseMagazinePaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazinePaid();
		spiceManager.execute(request, KEY_NEWRELEASE_MAGAZINE_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				discountResult = result;
				magazineItems = result.getResult().getSubListSubwidgets();
				setItems(magazineItems);
			}
		});
	}

	private void reloadNewreleaseMagazineFree() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazineFree();
		// Stores the free magazine list in discountResult and magazineItems, the same fields the
		// paid list uses, so the last list to arrive is the one shown.
		spiceManager.execute(request, KEY_NEWRELEASE_MAGAZINE_FREE, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				discountResult = result;
				magazineItems = result.getResult().getSubListSubwidgets();
				setItems(magazineItems);
			}
		});
	}

	private void reloadNewreleaseNewspaperPaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperPaid();
		spiceManager.execute(request, KEY_NEWRELEASE_NEWSPAPER_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				newestResult = result;
				newspaperItems = result.getResult().getSubListSubwidgets();
				setItems(newspaperItems);
			}
		});
	}

	private void reloadNewreleaseNewspaperFree() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperFree();
		spiceManager.execute(request, KEY_NEWRELEASE_NEWSPAPER_FREE, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				newestResult = result;
				newspaperItems = result.getResult().getSubListSubwidgets();
				setItems(newspaperItems);
			}
		});
	}

	private void reloadNewreleaseDisneyPaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyPaid();
		spiceManager.execute(request, KEY_NEWRELEASE_DISNEY_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				popularResult = result;
				audioItems = result.getResult().getSubListSubwidgets();
				setItems(audioItems);
			}
		});
	}

	private void reloadNewreleaseDisneyFree() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyFree();
		spiceManager.execute(request, KEY_NEWRELEASE_DISNEY_FREE, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				popularResult = result;
				audioItems = result.getResult().getSubListSubwidgets();
				setItems(audioItems);
			}
		});
	}

	private void reloadNewreleaseNovelPaid() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelPaid();
		spiceManager.execute(request, KEY_NEWRELEASE_NOVEL_PAID, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				featuredResult = result;
				novelItems = result.getResult().getSubListSubwidgets();
				setItems(novelItems);
			}
		});
	}

	private void reloadNewreleaseNovelFree() {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelFree();
		spiceManager.execute(request, KEY_NEWRELEASE_NOVEL_FREE, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<WidgetRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(WidgetRequestResult result) {
				if (!isValidResult(result)) {
					return;
				}
				featuredResult = result;
				novelItems = result.getResult().getSubListSubwidgets();
				setItems(novelItems);
			}
		});
	}

	@Override
	protected void onFilterClicked(View anchor) {
		// The popup is built and wired to its callbacks only on first use; the category list is
		// pushed on every open, so categories that arrive later appear on the next click.
		if (topSellerFragment == null) {
			topSellerFragment = new TopSellerPopup(anchor, R.layout.topSellerPopup, false);
			topSellerFragment.setWidgetSelectListener(widgetCallback);
			topSellerFragment.setTitleListener(titleCallback);
		}
		topSellerFragment.setWidgets(widgetInfos);
		topSellerFragment.show();
	}

	public void setWidgetInfos(List<WidgetInfo> widgetInfos) {
		this.widgetInfos = widgetInfos;
	}

	/**
	 * Routes with the list currently shown in the grid.
	 */
	public void openWidgetItem(WidgetInfo item, int position, String title, int currentPosition) {
		// The position and title parameters are not read; currentPosition is the index into items,
		// and the router also gets the current type and the item's mature-content flag.
		DeepLinkRouter2.openLink(item.getLinkUrl(), items, currentPosition, getActivity(), spiceManager, type, item.isMatureContent());
	}

	public void loadSubWidgets(int offset, int limit, int type) {
		// DISNEYBOOK, NOVEL and any other type make no request.
		if (type == ContentType.BOOK.getIntValue()) {
			loadSubWidgetsBook(offset, limit);
		} else if (type == ContentType.MAGAZINE.getIntValue()) {
			loadSubWidgetsMagazine(offset, limit);
		} else if (type == ContentType.NEWSPAPER.getIntValue()) {
			loadSubWidgetsNewspaper(offset, limit);
		}
	}

	private void loadSubWidgetsBook(int offset, int limit) {
		// Pages with keyPopular, so the widget last chosen for books is the one extended.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(keyPopular, offset, limit);
		spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// Clearing showEmpty on failure lets the scroll listener request the same offset
				// again when the end is next reached.
				showEmpty = false;
			}

			@Override
			public void onRequestSuccess(SubWidgetRequestResult result) {
				List<WidgetInfo> widgets;
				// A null result makes getResult throw, which is caught and ends the callback; a
				// null or empty page also returns without touching the list.
				try {
					widgets = result.getResult();
				} catch (Exception e) {
					return;
				}
				if (widgets == null) {
					return;
				}
				if (result.getResult().size() == 0) {
					return;
				}
				// Appends to bookItems in place, then passes the grown list to setItems so the
				// grid redraws with it.
				bookItems.addAll(result.getResult());
				setItems(bookItems);
			}
		});
	}

	private void loadSubWidgetsMagazine(int offset, int limit) {
		// Pages with keyNewest, so the magazine widget last chosen is the one extended.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(keyNewest, offset, limit);
		spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				showEmpty = false;
			}

			@Override
			public void onRequestSuccess(SubWidgetRequestResult result) {
				List<WidgetInfo> widgets;
				try {
					widgets = result.getResult();
				} catch (Exception e) {
					return;
				}
				if (widgets == null) {
					return;
				}
				if (result.getResult().size() == 0) {
					return;
				}
				magazineItems.addAll(result.getResult());
				setItems(magazineItems);
			}
		});
	}

	private void loadSubWidgetsNewspaper(int offset, int limit) {
		// Pages with keyRecommend, so the newspaper widget last chosen is the one extended.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(keyRecommend, offset, limit);
		spiceManager.execute(request, new RequestListener<SubWidgetRequestResult>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				showEmpty = false;
			}

			@Override
			public void onRequestSuccess(SubWidgetRequestResult result) {
				List<WidgetInfo> widgets;
				try {
					widgets = result.getResult();
				} catch (Exception e) {
					return;
				}
				if (widgets == null) {
					return;
				}
				if (result.getResult().size() == 0) {
					return;
				}
				newspaperItems.addAll(result.getResult());
				setItems(newspaperItems);
			}
		});
	}

	@Override
	protected void showMessage(String key) {
		// Builds a widget key from a category key and the current sort mode: with sortMode 0, key
		// "12" becomes "12.new.paid", otherwise "12.new.free", and it is loaded for the current
		// type.
		if (sortMode == 0) {
			setWidgetIdForType(key + ".new.paid", type);
		} else {
			setWidgetIdForType(key + ".new.free", type);
		}
	}

	/**
	 * @param key
	 *            widget key
	 * @param type
	 *            content type
	 */
	public void setWidgetIdForType(String key, int type) {
		// Must be stored before loadByKey runs, because its callback reads selectedType to choose
		// the list. Type 5 writes keyTop, 0 keyNewest, 6 keyBest, 1 keyPopular and 2 keyRecommend,
		// each followed by showLoading; any other type stores no key yet the request still goes
		// out, and loadByKey's default branch discards its result.
		selectedType = type;
		switch (type) {
			case 5:
				keyTop = key;
				showLoading();
				break;
			case 0:
				keyNewest = key;
				showLoading();
				break;
			case 6:
				keyBest = key;
				showLoading();
				break;
			case 1:
				keyPopular = key;
				showLoading();
				break;
			case 2:
				keyRecommend = key;
				showLoading();
				break;
			default:
				break;
		}
		loadByKey(key);
	}
}
