package melnevex.libv3;

import android.view.View;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Callbacks from the shop and audio screens to their host; each screen overrides the ones it handles, the rest do nothing.
 */
public interface FragmentListener {

    default void onAboutClick() {
    }

    default void onAboutClicked() {
    }

    default void onAuthorClick(View v, String authorCode, String authorName, int type) {
    }

    default void onAuthorClicked(View view, String title, String id, int position) {
    }

    default void onAuthorContentClicked(int authorId, int contentId) {
    }

    default void onAuthorLinkClicked(String authorLinkUrl) {
    }

    default void onAuthorSelected(String title, String authorUsername, int position) {
    }

    default void onAuthorViewClicked(View view, String authorLinkUrl, String authorName, int position) {
    }

    default void onBack() {
    }

    default void onBackClick() {
    }

    default void onBackRequested() {
    }

    default void onBannerClicked(View view, String title, String id, int position) {
    }

    default void onBannerViewClicked(View view, String linkUrl, String section, int position) {
    }

    default void onBestSellersRequested() {
    }

    default void onBookAction(BookInfo book, int position) {
    }

    default void onBookActionA(BookInfo bookInfo, int position) {
    }

    default void onBookClick(BookInfo book, int gridIndex) {
    }

    default void onBookClicked(BookInfo book, int position) {
    }

    default void onBookInfoLoaded(BookInfo book, int codeAfterFetchingData) {
    }

    default void onBookSelected(BookInfo book, int source) {
    }

    default void onBuyClicked(View view, String amount, String productId, int productType) {
    }

    default void onCancel() {
    }

    default void onCartClick() {
    }

    default void onCartClicked() {
    }

    default void onCartRequested() {
    }

    default void onCategoriesClicked() {
    }

    default void onCategoriesRequested() {
    }

    default void onCategoryClick(View v, String genreCode, String genreName, int type) {
    }

    default void onCategoryClicked(View view, String title, String id, int position) {
    }

    default void onCategoryViewClicked(View view, String linkUrl, String section, int position) {
    }

    default void onClear() {
    }

    default void onClose() {
    }

    default void onCloseClick() {
    }

    default void onCloseRequested() {
    }

    default void onCollapse() {
    }

    default void onCollectionChanged(String collection, boolean isRemoved) {
    }

    default void onCollectionClicked(View view, String title, String id, int position) {
    }

    default void onCollectionViewClicked(View view, String linkUrl, String section, int position) {
    }

    default void onContentLoaded() {
    }

    default void onContentTypeSelected(int type) {
    }

    default void onCountChanged(int groupCount, int childCount) {
    }

    default void onCouponClick() {
    }

    default void onCouponClicked() {
    }

    default void onCouponRequested() {
    }

    default void onDestroyed() {
    }

    default void onDismiss() {
    }

    default void onDonateClicked(View view, String amount, String productId, int productType) {
    }

    default void onDownloadsClicked() {
    }

    default void onDownloadsSelected() {
    }

    default void onDrop() {
    }

    default void onEmpty() {
    }

    default void onError() {
    }

    default void onEventA() {
    }

    default void onEventB() {
    }

    default void onEventC() {
    }

    default void onEventD() {
    }

    default void onEventE() {
    }

    default void onEventF() {
    }

    default void onEventG() {
    }

    default void onEventH() {
    }

    default void onEventI() {
    }

    default void onEventJ() {
    }

    default void onEventK() {
    }

    default void onEventM() {
    }

    default void onEventN() {
    }

    default void onEventO() {
    }

    default void onEventP() {
    }

    default void onEventQ() {
    }

    default void onEventR() {
    }

    default void onEventS() {
    }

    default void onEventT() {
    }

    default void onEventU() {
    }

    default void onExpand() {
    }

    default void onFavoriteMoved(int favoriteId, int position) {
    }

    default void onFavoriteRemoved(int favoriteId) {
    }

    default void onFeedbackRequested() {
    }

    default void onFilterChanged(String filter, boolean enabled) {
    }

    default void onFinish() {
    }

    default void onFlagChanged(String key, boolean value) {
    }

    default void onGenreClick(View v, String genreCode, String genreName, int type) {
    }

    default void onGiftClicked(View view, String amount, String productId, int productType) {
    }

    default void onGroupChecked(String groupCode, boolean b) {
    }

    default void onGroupClick(View v, String groupCode, String groupName, int type) {
    }

    default void onGroupSelected(String groupCode) {
    }

    default void onHelpClick() {
    }

    default void onHelpClicked() {
    }

    default void onHelpRequested() {
    }

    default void onHelpSelected() {
    }

    default void onHidden() {
    }

    default void onHistoryClick() {
    }

    default void onHistoryClicked() {
    }

    default void onHistoryRequested() {
    }

    default void onHistorySelected() {
    }

    default void onHomeClick() {
    }

    default void onHomeClicked() {
    }

    default void onHomeRequested() {
    }

    default void onHomeSelected() {
    }

    default void onItemActionA(View view, String event, String label, int position) {
    }

    default void onItemActionB(View view, String event, String label, int position) {
    }

    default void onItemActionC(View view, String event, String label, int position) {
    }

    default void onItemActionD(View view, String event, String label, int position) {
    }

    default void onItemActionE(View view, String event, String label, int position) {
    }

    default void onItemActionF(View view, String event, String label, int position) {
    }

    default void onItemActionG(View view, String event, String label, int position) {
    }

    default void onItemActionH(View view, String event, String label, int position) {
    }

    default void onItemClick(View view, String id, String title, int index) {
    }

    default void onItemDrag(View view, String name, String value, int position) {
    }

    default void onItemHover(View view, String name, String value, int position) {
    }

    default void onItemLongClick(View view, String id, String title, int index) {
    }

    default void onItemMenu(View view, String id, String title, int index) {
    }

    default void onItemPress(View view, String id, String title, int index) {
    }

    default void onItemSelect(View view, String id, String key, int index) {
    }

    default void onItemSwipe(View view, String id, String title, int index) {
    }

    default void onItemViewClicked(View view, String linkUrl, String section, int position) {
    }

    default void onLibraryClick() {
    }

    default void onLibraryClicked() {
    }

    default void onLibraryRequested() {
    }

    default void onLibrarySelected() {
    }

    default void onLinkAction(String items, String link, int action) {
    }

    default void onLinkClicked(String linkUrl, String section, int position) {
    }

    default void onLoad() {
    }

    default void onLoaded() {
    }

    default void onLoginClick() {
    }

    default void onLoginClicked() {
    }

    default void onLoginRequested() {
    }

    default void onLogoutClick() {
    }

    default void onLogoutClicked() {
    }

    default void onLogoutRequested() {
    }

    default void onMagazineClick(View v, String magazineCode, String magazineName, int type) {
    }

    default void onMenuClick() {
    }

    default void onMenuClosed() {
    }

    default void onMenuOpened() {
    }

    default void onMenuRequested() {
    }

    default void onMessage(String message) {
    }

    default void onNavigate(String url, String text, int type) {
    }

    default void onNewReleasesRequested() {
    }

    default void onNext() {
    }

    default void onNotificationClick() {
    }

    default void onNotificationsClicked() {
    }

    default void onNotificationsRequested() {
    }

    default void onNotificationsSelected() {
    }

    default void onPageChanged(int page, int index) {
    }

    default void onPause() {
    }

    default void onPlayerSelected() {
    }

    default void onPointsRequested() {
    }

    default void onPosition(int position) {
    }

    default void onPositionChanged(int position) {
    }

    default void onPreorderClicked(View view, String amount, String productId, int productType) {
    }

    default void onPrevious() {
    }

    default void onProfileClick() {
    }

    default void onProfileClicked() {
    }

    default void onProfileRequested() {
    }

    default void onProfileSelected() {
    }

    default void onPromotionClicked(View view, String title, String id, int position) {
    }

    default void onPromotionViewClicked(View view, String linkUrl, String section, int position) {
    }

    default void onPromotionsClicked() {
    }

    default void onPublisherClick(View v, String authorCode, String authorName, int type) {
    }

    default void onPublisherClicked(View view, String title, String id, int position) {
    }

    default void onPublisherViewClicked(View view, String linkUrl, String section, int position) {
    }

    default void onPurchaseCompleted() {
    }

    default void onPurchaseFinished() {
    }

    default void onRange(int s, int e) {
    }

    default void onRangeChanged(int f, int s) {
    }

    default void onRankClick(View v, String rankCode, String topicName, int type) {
    }

    default void onRankingClicked() {
    }

    default void onRecommendationsRequested() {
    }

    default void onRedeemClicked(View view, String amount, String productId, int productType) {
    }

    default void onRefresh() {
    }

    default void onRefreshRequested() {
    }

    default void onRegisterRequested() {
    }

    default void onRentClicked(View view, String amount, String productId, int productType) {
    }

    default void onReset() {
    }

    default void onRestore() {
    }

    default void onResume() {
    }

    default void onRetry() {
    }

    default void onSave() {
    }

    default void onScrolled(int firstLocation, int totalScroll) {
    }

    default void onSearchClick() {
    }

    default void onSearchClicked() {
    }

    default void onSearchRequested() {
    }

    default void onSearchSelected() {
    }

    default void onSearchSubmitted(String query) {
    }

    default void onSelect() {
    }

    default void onSeriesClicked(View view, String title, String id, int position) {
    }

    default void onSeriesViewClicked(View view, String linkUrl, String section, int position) {
    }

    default void onSettings() {
    }

    default void onSettingsClick() {
    }

    default void onSettingsClicked() {
    }

    default void onSettingsRequested() {
    }

    default void onSettingsSelected() {
    }

    default void onShareAppClicked() {
    }

    default void onShareAppRequested() {
    }

    default void onShareClick() {
    }

    default void onShopClick() {
    }

    default void onShopRequested() {
    }

    default void onShopSelected() {
    }

    default void onShowCart() {
    }

    default void onShown() {
    }

    default void onStart() {
    }

    default void onStopped() {
    }

    default void onStoreClick(View v, String storeId, String storeName, int type) {
    }

    default void onStoreRequested() {
    }

    default void onSubjectSelected(String subject, boolean isFree) {
    }

    default void onSubscribeClicked(View view, String amount, String productId, int productType) {
    }

    default void onSubscriptionRequested() {
    }

    default void onSwitch() {
    }

    default void onSync() {
    }

    default void onTabSelected(int pos) {
    }

    default void onTagClicked(View view, String title, String id, int position) {
    }

    default void onTextChanged(String text) {
    }

    default void onTitleChanged(String title) {
    }

    default void onToggle(String id, boolean value) {
    }

    default void onTopUpClick() {
    }

    default void onTopUpClicked() {
    }

    default void onTopUpClicked(View view, String amount, String productId, int productType) {
    }

    default void onTopicClick(String topic, String topicCode, int type) {
    }

    default void onUpdate() {
    }

    default void onUrlRequested(String urlToLoad, boolean req) {
    }

    default void onViewDelete(View view, String video_event, String id, int position) {
    }

    default void onViewOpen(View view, String book_event, String id, int position) {
    }

    default void onViewPlay(View view, String video_event, String id, int position) {
    }

    default void onViewRefresh(View view, String video_event, String id, int position) {
    }

    default void onViewSelect(View view, String video_event, String id, int position) {
    }

    default void onViewShare(View view, String video_event, String id, int position) {
    }

    default void onViewShow(View view, String id, String name, int index) {
    }

    default void onViewStop(View view, String video_event, String id, int position) {
    }

    default void onWebAction(String webAction) {
    }

    default void onWidgetAction(WidgetInfo widget, int index) {
    }

    default void onWidgetActionA(WidgetInfo widgetInfo, int position) {
    }

    default void onWidgetBannerClicked(View root, String iconId, String url, int code) {
    }

    default void onWidgetClick(WidgetInfo widget, int gridIndex) {
    }

    default void onWidgetClicked(WidgetInfo sliderInfo, int position) {
    }

    default void onWidgetCoverClicked(View root, String iconId, String url, int code) {
    }

    default void onWidgetHeaderClicked(View root, String iconId, String url, int code) {
    }

    default void onWidgetIconClicked(View root, String iconId, String url, int code) {
    }

    default void onWidgetInfoLoaded(WidgetInfo widget, int codeWidgetIndex) {
    }

    default void onWidgetItemClicked(View root, String iconId, String url, int code) {
    }

    default void onWidgetLinkClicked(View root, String iconId, String url, int code) {
    }

    default void onWidgetMoreClicked(View root, String iconId, String url, int code) {
    }

    default void onWidgetSelected(WidgetInfo widget, int source) {
    }

    default void onWidgetTitleClicked(View root, String iconId, String url, int code) {
    }

    default void onWishlistClick() {
    }

    default void onWishlistClicked() {
    }

    default void onWishlistRequested() {
    }

    default void onWishlistSelected() {
    }

    default void showPurchaseCart() {
    }

    default void onItemSelected(String id) {
    }

    default void onPurchaseRequested() {
    }

    default void submitReview(String title, String body, int rating) {
    }
}
