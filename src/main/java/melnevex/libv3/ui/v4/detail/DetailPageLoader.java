/*
 * Opens a shop detail dialog for a book, audio item, magazine or newspaper after fetching its
 * details by content id, link URL or head code. A caller gets an instance from create, picks a
 * lookup with byId, byLinkUrl or byHeadCode, and calls load with a title. The chosen inner loader
 * shows a loading dialog, runs a request through the shared SpiceManager, hides the dialog, and
 * passes the parsed data to one of the private show methods. The loaders and show methods share
 * the enclosing title field: load writes it, and a show method may replace it from the fetched
 * data before giving it to the dialog.
 */
package melnevex.libv3.ui.v4.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;
import melnevex.libv3.shopdetail.ShopDetailAltCommonFragment;
import melnevex.libv3.shopdetail.ShopDetailCommonFragment;
import melnevex.libv3.shopdetail.ShopDetailFragment;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.listing.SearchPage;
import melnevex.libv3.ui.v4.detail.ui.common.DetailFragment;

public class DetailPageLoader {

    /**
     * Decides which request each loader sends and which dialog class shows the result. Magazine
     * and newspaper go one way, audio another, and every other type is treated as a book.
     */
    private ContentType contentType;
    private SpiceManager spiceManager;
    /**
     * Used for the loading dialog, error toasts and the fragment manager that hosts the detail
     * dialog.
     */
    private FragmentActivity activity;
    /**
     * Set by every load call before its request starts, so it holds the most recent caller's title
     * until a show method reads it or replaces it.
     */
    private String title;

    /**
     * Private, so instances come only from create.
     */
    private DetailPageLoader(ContentType contentType, SpiceManager spiceManager, FragmentActivity activity) {
        this.contentType = contentType;
        this.spiceManager = spiceManager;
        this.activity = activity;
    }

    public static DetailPageLoader create(ContentType contentType, SpiceManager spiceManager,
                                          FragmentActivity activity) {
        return new DetailPageLoader(contentType, spiceManager, activity);
    }


    /**
     * Each call returns a new inner loader bound to this instance, so it reads and writes this
     * instance's title, type, activity and SpiceManager.
     */
    public ContentIdLoader byId(String id) {
        return new ContentIdLoader(id);
    }

    /**
     * The returned loader's load branches on this instance's content type.
     */
    public LinkUrlLoader byLinkUrl(String linkUrl, ContentType contentType) {
        return new LinkUrlLoader(linkUrl, contentType);
    }

    /**
     * A head-code lookup only does something for magazine or newspaper instances. For any other
     * type, load stores the title and returns without a request.
     */
    public HeadCodeLoader byHeadCode(String headCode) {
        return new HeadCodeLoader(headCode);
    }

    /**
     * The detail request finishes asynchronously. By the time this runs the activity may be gone
     * or finishing, and then nothing is shown.
     */
    private void showAudioDetail(final AudioDetailJson.AudioDetailInfo audioDetailInfo, final String contentId) {
        if (activity == null || activity.isFinishing())
            return;

        // The caller's title wins unless it is null, empty or equal to the literal checked here.
        // For example, load("Morning Talk") keeps "Morning Talk", while load("") takes the title
        // from the fetched audio data.
        if (TextUtils.isEmpty(title) || TextUtils.equals(this.title, "-404_ErrorValue")) {
            this.title = audioDetailInfo.getTitle();
        }

        // This fragment is built from the type, id and data. Here it is passed only as the
        // dialog's analytics tracker.
        DetailFragment mCatalogDetailFragment = DetailFragment.newInstance(
                this.contentType, contentId, audioDetailInfo);

        // Audio uses ShopDetailFragment, while books and magazines use the two common fragment
        // variants below. The setup calls are otherwise the same in all three.
        final ShopDetailFragment dialog = ShopDetailFragment.newInstance();
        dialog.init(R.color.shop_detail, true);
        dialog.setAnalyticsTracker(mCatalogDetailFragment);
        dialog.setTitle(title);
        dialog.setCloseButtonVisible(true);
        // Search opens in the dialog's child fragment manager, so it stacks inside the detail
        // dialog and not on the activity.
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SearchPage().show(dialog.getChildFragmentManager(), "");
            }
        });
        // The dialog is added to the activity's fragment manager with an empty tag, so repeated
        // loads add further dialogs without looking up an earlier one.
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    private void showBookDetail(final BookDetailInfo bookDetailInfo, final String contentId) {
        if (activity == null || activity.isFinishing())
            return;

        // The same fallback as for audio, but the book's name replaces a missing or flagged title.
        if (TextUtils.isEmpty(title) || TextUtils.equals(this.title, "-404_ErrorValue")) {
            this.title = bookDetailInfo.getName();
        }

        DetailFragment mCatalogDetailFragment = DetailFragment.newInstance(
                this.contentType, contentId, bookDetailInfo);


        final ShopDetailCommonFragment dialog = ShopDetailCommonFragment.newInstance();
        dialog.init(R.color.shop_detail, true);
        dialog.setAnalyticsTracker(mCatalogDetailFragment);
        dialog.setTitle(title);
        dialog.setCloseButtonVisible(true);
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SearchPage().show(dialog.getChildFragmentManager(), "");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    private void showMagazineDetail(final MagazineDetailInfo magazineDetailInfo, final String contentId) {
        if (activity == null || activity.isFinishing())
            return;

        // The fallback needs an available issue. When the data has none, title stays as the caller
        // gave it, which may be null or empty.
        if ((TextUtils.isEmpty(title) || TextUtils.equals(this.title, "-404_ErrorValue"))
                && magazineDetailInfo.getAvailableIssue() != null) {
            this.title = magazineDetailInfo.getAvailableIssue().getName();
        }

        DetailFragment mCatalogDetailFragment = DetailFragment.newInstance(
                this.contentType, contentId, magazineDetailInfo);


        final ShopDetailAltCommonFragment dialog = ShopDetailAltCommonFragment.newInstance();
        dialog.init(R.color.shop_detail, true);
        dialog.setAnalyticsTracker(mCatalogDetailFragment);
        dialog.setTitle(title);
        dialog.setCloseButtonVisible(true);
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SearchPage().show(dialog.getChildFragmentManager(), "");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    public class HeadCodeLoader {

        private String headCode;

        public HeadCodeLoader(String headCode) {
            this.headCode = headCode;
        }

        /**
         * Stores the title for the show method, then starts the head-code request for magazine and
         * newspaper types only.
         */
        public void load(String title) {
            DetailPageLoader.this.title = title;
            if (DetailPageLoader.this.contentType == ContentType.MAGAZINE ||
                    DetailPageLoader.this.contentType == ContentType.NEWSPAPER) {
                loadMagazine(headCode, activity);
            }
        }

        private void loadMagazine(String id, final FragmentActivity activity) {
            // The dialog is shown before the request and hidden in both callbacks, so it stays up
            // only while the request runs.
            final MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.show(true, activity.getString(R.string.loading));
            BaseMelnevexRequest<MagazineDetailInfoResult> request =
                    AlacarteClientService.INSTANCE.getShopApi().requestMagazineDetailByHeadCode(id);
            // The cache key is the shared prefix joined to the head code, with the default timeout
            // from AppConfig.
            spiceManager.execute(request,
                    "key_v3_melnevex_page_detial" + id,
                    AppConfig.Timeouts.DEFAULT_DURATION_MS,
                    new RequestListener<MagazineDetailInfoResult>() {
                        @Override
                        public void onRequestSuccess(MagazineDetailInfoResult result) {
                            handleSuccess(result);
                        }

                        // On failure only the loading dialog is hidden; no message or detail
                        // dialog appears.
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.hide();
                        }

                        public void handleSuccess(MagazineDetailInfoResult result) {
                            dialog.hide();
                            // The available issue must be present because its code becomes the
                            // content id for the detail dialog.
                            if (result == null || result.getData() == null || result.getData().getAvailableIssue() == null) {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            } else {
                                showMagazineDetail(result.getData(), result.getData().getAvailableIssue().getCode());
                            }
                        }
                    });
        }
    }

    public class LinkUrlLoader {

        private final String linkUrl;
        private final ContentType contentType;

        public LinkUrlLoader(String linkUrl, ContentType contentType) {
            this.linkUrl = linkUrl;
            this.contentType = contentType;
        }

        /**
         * Only the enclosing loader's content type is compared here. Anything that is not
         * magazine, newspaper or audio is loaded as a book through the link URL.
         */
        public void load(String title) {
            DetailPageLoader.this.title = title;
            if (DetailPageLoader.this.contentType == ContentType.MAGAZINE ||
                    DetailPageLoader.this.contentType == ContentType.NEWSPAPER) {
                loadMagazine(linkUrl, activity);
            } else if (DetailPageLoader.this.contentType == ContentType.AUDIO) {
                loadAudio(linkUrl, activity);
            } else {
                loadBook(linkUrl, activity);
            }
        }

        /**
         * The link URL is only the request input. The content id for the dialog comes from the
         * returned book's code, not from the URL.
         */
        private void loadBook(String linkUrl, final FragmentActivity activity) {
            final MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.show(true, activity.getString(R.string.loading));
            // One link-URL endpoint serves all three types. The result class passed here decides
            // how the response is parsed.
            BaseMelnevexRequest<BookDetailInfoResult> request = AlacarteClientService.INSTANCE
                    .getShopApi().requestDetailInfoWithLinkUrl(linkUrl, BookDetailInfoResult.class);
            spiceManager.execute(request,
                    "key_v3_melnevex_page_detial" + linkUrl,
                    AppConfig.Timeouts.DEFAULT_DURATION_MS,
                    new RequestListener<BookDetailInfoResult>() {
                        @Override
                        public void onRequestSuccess(BookDetailInfoResult result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.hide();
                        }

                        public void handleSuccess(BookDetailInfoResult result) {
                            dialog.hide();
                            // A null result or null data shows a toast and no dialog.
                            if (result == null || result.getData() == null) {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            } else {
                                showBookDetail(result.getData(), result.getData().getCode());
                            }
                        }
                    });
        }

        /**
         * The content id for the dialog is the audio id from the response, not the link URL.
         */
        private void loadAudio(String linkUrl, final FragmentActivity activity) {
            final MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.show(true, activity.getString(R.string.loading));
            BaseMelnevexRequest<AudioDetailJson> request = AlacarteClientService.INSTANCE
                    .getShopApi().requestDetailInfoWithLinkUrl(linkUrl, AudioDetailJson.class);
            spiceManager.execute(request,
                    "key_v3_melnevex_page_detial" + linkUrl,
                    AppConfig.Timeouts.DEFAULT_DURATION_MS,
                    new RequestListener<AudioDetailJson>() {
                        @Override
                        public void onRequestSuccess(AudioDetailJson result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.hide();
                        }

                        public void handleSuccess(AudioDetailJson result) {
                            dialog.hide();
                            if (result == null || result.getData() == null) {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            } else {
                                showAudioDetail(result.getData(), result.getData().getAudioId());
                            }
                        }
                    });
        }

        /**
         * As with the head-code lookup, the dialog's content id is the available issue's code, so
         * a response without an issue ends in the toast.
         */
        private void loadMagazine(String linkUrl, final FragmentActivity activity) {
            final MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.show(true, activity.getString(R.string.loading));
            BaseMelnevexRequest<MagazineDetailInfoResult> request = AlacarteClientService.INSTANCE
                    .getShopApi().requestDetailInfoWithLinkUrl(linkUrl, MagazineDetailInfoResult.class);

            // This uses the same cache key prefix as the other loaders, with the link URL
            // appended.
            spiceManager.execute(request,
                    "key_v3_melnevex_page_detial" + linkUrl,
                    AppConfig.Timeouts.DEFAULT_DURATION_MS,
                    new RequestListener<MagazineDetailInfoResult>() {
                        @Override
                        public void onRequestSuccess(MagazineDetailInfoResult result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.hide();
                        }

                        public void handleSuccess(MagazineDetailInfoResult result) {
                            dialog.hide();
                            if (result == null || result.getData() == null || result.getData().getAvailableIssue() == null) {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            } else {
                                showMagazineDetail(result.getData(), result.getData().getAvailableIssue().getCode());
                            }
                        }
                    });
        }
    }

    public class ContentIdLoader {
        private String contentId;

        public ContentIdLoader(String contentId) {
            this.contentId = contentId;
        }

        /**
         * Stores the title, then branches on the enclosing content type. Magazine and newspaper go
         * to loadMagazine, audio to loadAudio, and every other type to loadBook.
         */
        public void load(String title) {
            DetailPageLoader.this.title = title;
            if (DetailPageLoader.this.contentType == ContentType.MAGAZINE ||
                    DetailPageLoader.this.contentType == ContentType.NEWSPAPER) {
                loadMagazine(contentId, activity);
            } else if (DetailPageLoader.this.contentType == ContentType.AUDIO) {
                loadAudio(contentId, activity);
            } else {
                loadBook(contentId, activity);
            }
        }

        /**
         * The id the caller gave is both the request argument and the content id for the dialog.
         * None is read from the response.
         */
        private void loadAudio(final String id, final FragmentActivity activity) {
            final MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.show(true, activity.getString(R.string.loading));
            // This asks the shop API for audio details by id, unlike the link-URL variant above.
            BaseMelnevexRequest<AudioDetailJson> request = AlacarteClientService.INSTANCE.getShopApi().requestAudioDetail(id);
            spiceManager.execute(request,
                    "key_v3_melnevex_page_detial" + id,
                    AppConfig.Timeouts.DEFAULT_DURATION_MS,
                    new RequestListener<AudioDetailJson>() {
                        @Override
                        public void onRequestSuccess(AudioDetailJson result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.hide();
                        }

                        public void handleSuccess(AudioDetailJson result) {
                            dialog.hide();
                            if (result == null || result.getData() == null) {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            } else {
                                // This repeats the activity check showAudioDetail also makes, just
                                // after the toast branch.
                                if (activity == null || activity.isFinishing())
                                    return;
                                showAudioDetail(result.getData(), id);
                            }
                        }
                    });
        }

        /**
         * The book is fetched by the caller's id and shown under that same id.
         */
        private void loadBook(final String id, final FragmentActivity activity) {
            final MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.show(true, activity.getString(R.string.loading));
            BaseMelnevexRequest<BookDetailInfoResult> request =
                    AlacarteClientService.INSTANCE.getShopApi().requestBookDetail(id);
            spiceManager.execute(request,
                    "key_v3_melnevex_page_detial" + id,
                    AppConfig.Timeouts.DEFAULT_DURATION_MS,
                    new RequestListener<BookDetailInfoResult>() {
                        @Override
                        public void onRequestSuccess(BookDetailInfoResult result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.hide();
                        }

                        public void handleSuccess(BookDetailInfoResult result) {
                            dialog.hide();
                            // Only the result and its data are checked, since the book's name is
                            // read directly in showBookDetail.
                            if (result == null || result.getData() == null) {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            } else {
                                showBookDetail(result.getData(), id);
                            }
                        }
                    });
        }

        /**
         * The magazine is fetched by the caller's id, and that id is used as the content id
         * instead of an issue code.
         */
        private void loadMagazine(final String id, final FragmentActivity activity) {
            final MessageDialogHelper dialog = new MessageDialogHelper(activity);
            dialog.show(true, activity.getString(R.string.loading));
            BaseMelnevexRequest<MagazineDetailInfoResult> request =
                    AlacarteClientService.INSTANCE.getShopApi().requestMagazineDetail(id);
            spiceManager.execute(request,
                    "key_v3_melnevex_page_detial" + id,
                    AppConfig.Timeouts.DEFAULT_DURATION_MS,
                    new RequestListener<MagazineDetailInfoResult>() {
                        @Override
                        public void onRequestSuccess(MagazineDetailInfoResult result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.hide();
                        }

                        public void handleSuccess(MagazineDetailInfoResult result) {
                            dialog.hide();
                            // Unlike the link-URL and head-code loaders, a missing available issue
                            // does not stop the dialog here. showMagazineDetail then keeps the
                            // caller's title because it reads the issue name only when an issue is
                            // present.
                            if (result == null || result.getData() == null) {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            } else {
                                // The caller's id goes to the dialog unchanged.
                                showMagazineDetail(result.getData(), id);
                            }
                        }
                    });
        }
    }
}
