package melnevex.libv3;

import android.view.View;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Callbacks for store actions; a handler overrides the ones it handles, the rest do nothing.
 */
public interface StoreActionListener extends FragmentListener {

    default void onAudioClick(View view, String code, String name, int position) {
    }

    default void onBannerClick(View view, String code, String name, int position) {
    }

    default void onBookClick(View view, String code, String name, int position) {
    }

    default void onBookSelected(BookInfo info, int position) {
    }

    default void onCloseClicked() {
    }

    default void onCommentClicked() {
    }

    default void onDownloadFinished() {
    }

    default void onDownloadStarted() {
    }

    default void onIssueClick(View view, String code, String name, int position) {
    }

    default void onItemMoved(int from, int to) {
    }

    default void onLoadMore() {
    }

    default void onMagazineClick(View view, String code, String name, int position) {
    }

    default void onNovelClick(View view, String code, String name, int position) {
    }

    default void onOpenCart() {
    }

    default void onOpenCategory(String code, String name, int position) {
    }

    default void onOpenHelp() {
    }

    default void onOpenLibrary() {
    }

    default void onOpenLink(String url, boolean external) {
    }

    default void onOpenNotifications() {
    }

    default void onOpenProfile() {
    }

    default void onOpenSettings() {
    }

    default void onOpenShop() {
    }

    default void onOpenWishlist() {
    }

    default void onPageSelected(int position) {
    }

    default void onPromotionClick(View view, String code, String name, int position) {
    }

    default void onPublisherClick(View view, String code, String name, int position) {
    }

    default void onPurchaseCanceled() {
    }

    default void onPurchaseCompleted() {
    }

    default void onRateClicked() {
    }

    default void onReadFinished() {
    }

    default void onReadStarted() {
    }

    default void onRefresh() {
    }

    default void onSearch(String query) {
    }

    default void onShareClicked() {
    }

    default void onShowDialog() {
    }

    default void onWidgetSelected(WidgetInfo info, int position) {
    }
}
