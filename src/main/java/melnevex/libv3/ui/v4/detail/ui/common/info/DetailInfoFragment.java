/*
 * Shows the detail page for one catalog item and drives its buy, read, sample, wishlist, share,
 * cross-sale and MelnevexMe actions, choosing behaviour by the item's ContentType. The item and
 * its type arrive through newInstance or setData, which must run before onCreate because onCreate
 * and every later step read detailInfo and contentType. onViewCreated binds the views, sets button
 * visibility from ownership and type, fills the text fields and wires the click listeners.
 * onActivityCreated then fires the remote lookups through spiceManager, which runs between onStart
 * and onStop, and their callbacks update the already bound views. Audio items route sample
 * playback, wishlist calls and cross-sale lookup through the inner AudioViewHelper, and outside
 * code can push rating and price data in through setRating and setPrice.
 */
package melnevex.libv3.ui.v4.detail.ui.common.info;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.appconfig.AppConfig.CacheDuration;
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;

import app.log.DebugLog;
import melnevex.lib.analytic.AnalyticsFragment;
import com.appconfig.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.manager.AppManager;
import melnevex.lib.manager.ServiceCallback;
import melnevex.lib.manager.ServiceResponse;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAccessResponse;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleResponse;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.ui.custom.AutoResizeTextView;
import melnevex.libv3.R;
import melnevex.libv3.book.action.BookActionHelper;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ItemRatingInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailAuthor;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailParentBook;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.contentlist.ContentTypeListFragment;
import melnevex.libv3.ui.v4.detail.DetailPageLoader;
import melnevex.libv3.ui.v4.detail.ui.common.info.model.DetailInfo;
import melnevex.libv3.ui.v4.dialog.PurchaseFlow2;
import melnevex.libv3.ui.v4.dialog.purchase.model.PurchaseItem;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.LibraryDownloadUtils;
import melnevex.libv3.utilities.MelnevexMeLauncher;
import melnevex.libv3.utilities.SamplePlayer;
import melnevex.libv3.utilities.ShareHelper;
import melnevex.libv3.utilities.WishListManager;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class DetailInfoFragment extends AnalyticsFragment {
    private ImageView btnShareLine;
    private ImageView btnShareEmail;
    private ImageView btnShareTwitter;
    private ImageView btnShareFacebook;
    private RelativeLayout layoutSample;
    private RelativeLayout layoutWishlist;
    private AutoResizeTextView textWishlistLabel;
    /**
     * Whether the item is already in the signed-in user's local library. Set in setData and set
     * again after a purchase completes; updateButtons and loadWishListState branch on it.
     */
    private boolean isOwned;
    private ImageView imageWishlistIcon;
    private AutoResizeTextView textSampleLabel;
    private ImageView imageSampleIcon;
    /**
     * Called with the parent bundle's code when the user taps the "Bundled ..." price text that
     * showParentBook installs.
     */
    private AsyncResultAction<String> onParentBookSelected;
    private View rootView;
    private ImageView imageBadgeThree;
    private ImageView imageBadgeOne;
    private ImageView imageBadgeTwo;
    private LinearLayout layoutCategory;
    private LinearLayout layoutPublisher;
    private LinearLayout layoutBadges;
    /**
     * Set by the four add/remove wishlist methods just before their service call, so
     * wishListListener can tell which action its shared callback is answering. It holds whichever
     * action was started last.
     */
    private boolean isAddingWishlist;
    protected TextView secondaryCreditText;
    /**
     * The item being shown; read by nearly every method here and by the inner AudioViewHelper, so
     * it must be set before the fragment is created.
     */
    protected DetailInfo detailInfo;
    protected TextView secondaryCreditLabel;
    private TextView authorText;
    private TextView ratingCountText;
    private TextView titleText;
    private TextView publisherText;
    private TextView categoryText;
    private TextView seriesText;
    private TextView releaseDateText;
    private TextView coverPriceText;
    private TextView priceText;
    private LinearLayout layoutCrossSale;
    private ImageView coverImage;
    private ImageView crossSaleButton;
    private ImageView melnevexMeButton;
    private ContentType contentType;
    /**
     * Code of the item on the other side of a cross-sale: an audio id for books, a book code for
     * audio. It stays null until a cross-sale lookup succeeds, and the cross-sale button only
     * becomes visible at that point.
     */
    private String crossSaleCode;
    private RelativeLayout layoutBuy;
    private RelativeLayout layoutRead;
    private RatingBar ratingBar;
    private TextView savingText;
    private ShareHelper shareHelper;
    /**
     * One request manager shared by every remote call in this fragment, by PurchaseFlow2,
     * BookActionHelper, ContentActions and DetailPageLoader. It is started in onStart and asked to
     * stop in onStop.
     */
    protected ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Starts empty and is filled by the MelnevexMe-free lookup; openMelnevexMe passes whatever it
     * holds at tap time.
     */
    private String melnevexMeCode = "";
    private final String TAG = DebugLog.classTag(DetailInfoFragment.class);
    /**
     * Created with the fragment so its listeners exist before bindViews assigns its play and stop
     * buttons.
     */
    private AudioViewHelper audioHelper = new AudioViewHelper();
    /**
     * Shared callback for the non-audio wishlist add/remove calls. On success it redraws the
     * wishlist button and toasts the server message; on a transport failure it toasts a fixed
     * error text.
     */
    private ServiceCallback.ResponseListener<UserWishListInfo> wishListListener = new ServiceCallback.ResponseListener<UserWishListInfo>() {
        @Override
        public void onResponse(ServiceResponse<UserWishListInfo> response) {
            if (response.isSuccess()) {
                String actionText;
                // The button is redrawn from isAddingWishlist as soon as the call succeeds, before
                // the message is checked, so a non-"Success" message still flips the button.
                if (isAddingWishlist) {
                    actionText = "Add Wishlist ";
                    setWishListState(true);
                } else {
                    actionText = "Remove Wishlist ";
                    setWishListState(false);
                }
                // Only an exact "Success" message counts as done; any other text is shown to the
                // user as the toast instead.
                if (response.getBody().getMessage().equals("Success")) {
                    if (getActivity() != null) {
                        DialogUtils.showToast(getActivity(), actionText + "Success", Toast.LENGTH_SHORT);
                    }
                    // Lets other screens that watch WishListManager refresh after a confirmed
                    // change.
                    WishListManager.getInstance().notifyChanged();
                } else {
                    DialogUtils.showToast(getActivity(), response.getBody().getMessage(), Toast.LENGTH_SHORT);
                }
            } else {
                DialogUtils.showToast(getActivity(), "Connect to service not success.", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Factory used instead of arguments: the data goes straight into fields through setData, so it
     * is held only by this instance.
     */
    public static DetailInfoFragment newInstance(DetailInfo detailInfo, ContentType type, AsyncResultAction<String> onParentBookSelected) {
        DetailInfoFragment fragment = new DetailInfoFragment();
        fragment.setData(detailInfo, type, onParentBookSelected);
        return fragment;
    }

    /**
     * Stores the item, its type and the parent-book callback, then checks the local library for
     * ownership. It needs a signed-in session with an account, since it reads the user id from it.
     */
    public void setData(DetailInfo detailInfo, ContentType contentType, AsyncResultAction<String> onParentBookSelected) {
        this.detailInfo = detailInfo;
        this.contentType = contentType;
        this.onParentBookSelected = onParentBookSelected;
        // Ownership is checked here once and again only after a purchase; other changes to the
        // library while the page is open are not picked up.
        isOwned = LibraryDownloadUtils.getInstance().isInLibrary(getContext(), this.contentType.getIntValue(), this.detailInfo.getCode(),
                UserManager.getInstance().getSession().getAccount().getUserId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a second onStart from starting the manager twice.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            // Pending request callbacks are tied to this manager, so asking it to stop here keeps
            // them from arriving while the fragment is stopped.
            spiceManager.shouldStop();
        }
        // Any audio sample that is playing stops when the page leaves the screen.
        SamplePlayer.getInstance().stop();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // detailInfo and contentType are read here, so setData must already have run.
        shareHelper = new ShareHelper(getActivity(), detailInfo.getCode(), detailInfo.getHeadCode(), contentType.getIntValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views must be bound before updateButtons touches them, and setupListeners
        // runs after bindDetail so that showParentBook can overwrite the price text bindDetail
        // wrote.
        bindViews(view);
        updateButtons();
        bindDetail(detailInfo);
        setupListeners(detailInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Remote lookups start only after onViewCreated, because every callback writes into bound
        // views.
        loadRemoteData();
    }

    /**
     * Starts three independent lookups; each one returns on its own and updates only its own part
     * of the page.
     */
    private void loadRemoteData() {
        loadCrossSale();
        loadMelnevexMeFree();
        loadWishListState(detailInfo.getCode());
    }

    private void setupListeners(DetailInfo info) {
        // Category and publisher rows are hidden entirely when there is no link, while series and
        // author below stay visible and simply get no click listener.
        if (!TextUtils.isEmpty(info.getCategoryLink())) {
            categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContentList(info.getCategoryLink());
                }
            });
        } else {
            layoutCategory.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.getPublisherLink())) {
            publisherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContentList(info.getPublisherLink());
                }
            });
        } else {
            layoutPublisher.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.getSeriesLink())) {
            seriesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContentList(info.getSeriesLink());
                }
            });
        }
        if (!TextUtils.isEmpty(info.getAuthorLink())) {
            authorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContentList(info.getAuthorLink());
                }
            });
        }
        crossSaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCrossSale();
            }
        });
        melnevexMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMelnevexMe();
            }
        });
        layoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unregistered users get a toast and the screen's loading flag is cleared, and no
                // purchase flow starts.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_login), Toast.LENGTH_SHORT)
                            .show();
                    ScreenHolder.getInstance().getScreen().setLoading(false);
                    return;
                }
                // The purchase flow shares this fragment's spiceManager and shows its options in a
                // child fragment manager.
                new PurchaseFlow2(new PurchaseItem(detailInfo, contentType), getActivity(), spiceManager) {
                    @Override
                    public void onPurchaseComplete() {
                        // After a purchase the library is read again; if the item is now there,
                        // updateButtons swaps Buy, Sample and Wishlist for Read, except that Buy
                        // stays for magazines and newspapers.
                        DetailInfoFragment.this.isOwned = LibraryDownloadUtils.getInstance()
                                .isInLibrary(DetailInfoFragment.this.getContext(), DetailInfoFragment.this.contentType.getIntValue(),
                                DetailInfoFragment.this.detailInfo.getCode(),
                                UserManager.getInstance().getSession().getAccount().getUserId());
                        DetailInfoFragment.this.updateButtons();
                    }
                }.showOptions(getChildFragmentManager());
            }
        });
        btnShareLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.shareByLine();
            }
        });
        btnShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.shareByFacebook();
            }
        });
        btnShareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.shareByTwitter();
            }
        });
        btnShareEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareHelper.shareByEmail();
            }
        });
        // Only book details carry parent books, and only the first parent is shown, replacing the
        // price text.
        if (info.getRawDetail() instanceof BookDetailInfo) {
            BookDetailInfo bookDetail = (BookDetailInfo) info.getRawDetail();
            if (!CollectionUtils.isEmpty(bookDetail.getParentBooks())) {
                showParentBook(bookDetail.getParentBooks().get(0));
            }
        }
        // Audio setup runs after the sample setup so that its play label and play button win over
        // what setupSampleButton drew.
        setupSampleButton();
        setupReadButton();
        if (contentType == ContentType.AUDIO) {
            audioHelper.setupAudioView();
        }
    }

    private void setupSampleButton() {
        // Three sample modes: magazines and newspapers load an issue, books and novels use a
        // two-tap open flow, audio plays a clip. Any other type keeps whatever the layout defines
        // and gets no sample listener.
        if (contentType != ContentType.MAGAZINE && contentType != ContentType.NEWSPAPER) {
            if (contentType != ContentType.BOOK && contentType != ContentType.NOVEL) {
                if (contentType == ContentType.AUDIO) {
                    showAudioSample();
                    // Both the whole sample row and the small play button start playback; the stop
                    // button uses a separate listener.
                    layoutSample.setOnClickListener(audioHelper.playClickListener);
                    audioHelper.playButton.setOnClickListener(audioHelper.playClickListener);
                    audioHelper.stopButton.setOnClickListener(audioHelper.stopClickListener);
                }
            } else {
                // The row starts in its sample look; taps then alternate between the open look and
                // actually opening the sample.
                showBookSample();
                // The first tap switches to the open state, the next one opens the sample.
                layoutSample.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchToOpenState(view);
                    }

                    private void switchToOpenState(View view) {
                        showOpenSample();
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The sample dialog only opens for book details; either way the
                                // row falls back to the sample look so the next tap starts the
                                // cycle again.
                                if (detailInfo.getRawDetail() instanceof BookDetailInfo) {
                                    BookDetailInfo bookDetail = (BookDetailInfo) detailInfo.getRawDetail();
                                    BookActionHelper.create(spiceManager, getActivity(), contentType)
                                            .showSampleDialog(toMagazineIssueInfo(bookDetail), false, false);
                                }
                                switchToSampleState(view);
                            }
                        });
                    }

                    private void switchToSampleState(View view) {
                        showBookSample();
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switchToOpenState(view);
                            }
                        });
                    }
                });
            }
        } else {
            // Magazine samples look up the issue by code and show its book dialog.
            showMagazineSample();
            layoutSample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a head code the tap does nothing, and no loading dialog is shown.
                    if (TextUtils.isEmpty(detailInfo.getHeadCode())) {
                        return;
                    }
                    MessageDialogHelper loadingDialog = new MessageDialogHelper(getActivity());
                    loadingDialog.show(true, getString(R.string.loading));
                    // The loading dialog stays up until the issue lookup answers.
                    BookActionHelper.create(spiceManager, getActivity(), contentType)
                            .loadMagazineIssue(detailInfo.getCode(), new AsyncResultAction() {
                        @Override
                        public void onResult(Object result) {
                            handleResult((MagazineIssueRequestResult) result);
                        }

                        public void handleResult(MagazineIssueRequestResult result) {
                            loadingDialog.hide();
                            // A null or empty result just closes the loading dialog; only the
                            // first issue in the result is shown.
                            if (result != null && !CollectionUtils.isEmpty(result.getResult())) {
                                BookInfo bookInfo = result.getResult().get(0);
                                BookActionHelper.create(spiceManager, getActivity(), contentType).showBookDialog(bookInfo);
                                return;
                            }
                        }
                    });
                }
            });
        }
    }

    private void setupReadButton() {
        // The same button reads "Listen" for audio and "Read" for everything else.
        TextView readLabel = (TextView) rootView.findViewById(R.id.text_read_label);
        if (contentType == ContentType.AUDIO) {
            readLabel.setText(getString(R.string.listen));
        } else {
            readLabel.setText(getString(R.string.read));
        }
        layoutRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ownership is checked again at tap time against the local library database for
                // the current user id, not taken from isOwned.
                UserLibraryInfo userLibraryInfoByIssueCode = OrmUserLibraryDatabaseManager.getInstance(getContext(),
                        AppManager.getInstance().getUserService().getUserId()).getUserLibraryInfoByIssueCode(detailInfo.getCode());
                // Found entries are flagged as opened from an action point before opening; audio
                // goes through the audio helper, other content through an opening dialog on the
                // tabs activity, passing the entry's mature flag.
                if (userLibraryInfoByIssueCode != null) {
                    OpeningDialog openingDialog = new OpeningDialog(getContext());
                    openingDialog.setCanceledOnTouchOutside(false);
                    userLibraryInfoByIssueCode.setIsFromActionPoint(true);
                    if (contentType == ContentType.AUDIO) {
                        audioHelper.openAudiobook(userLibraryInfoByIssueCode);
                    } else {
                        openingDialog.openContent(FragmentTabs.activity, userLibraryInfoByIssueCode, userLibraryInfoByIssueCode.isMatureContent());
                    }
                } else {
                    // Tapping Read for an item missing from the local library only shows an alert.
                    ScreenHolder.getInstance().getScreen()
                            .showAlert(getResources().getString(R.string.item_not_in_library),
                            getResources().getString(R.string.alert_title));
                }
            }
        });
    }

    /**
     * Turns the price row into a link to the parent bundle; a null parent leaves the price as it
     * is.
     */
    private void showParentBook(BookDetailParentBook parentBook) {
        if (parentBook == null) {
            return;
        }
        // Example: a parent named "Box Set" shows ": Bundled Box Set" in link colour.
        setValueText("Bundled " + parentBook.getName(), priceText);
        priceText.setTextColor(ContextCompat.getColor(getContext(), R.color.link_text));
        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onParentBookSelected.onResult(parentBook.getCode());
            }
        });
    }

    /**
     * Builds the minimal issue record the sample dialog needs from a book detail, marking it as a
     * sample.
     */
    private MagazineIssueInfo toMagazineIssueInfo(BookDetailInfo bookDetail) {
        MagazineIssueInfo issueInfo = new MagazineIssueInfo();
        issueInfo.setCoverUrl(bookDetail.getCoverImageUrl());
        String authors = "";
        // Joins author names with a trailing space each. Example: authors A and B give "A B ", and
        // chop below trims that to "A B"; no authors give "".
        if (!CollectionUtils.isEmpty(bookDetail.getAuthors())) {
            Iterator iterator = bookDetail.getAuthors().iterator();
            while (iterator.hasNext()) {
                authors = authors + ((BookDetailAuthor) iterator.next()).getName() + " ";
            }
        }
        // chop removes the last character, which here is always the trailing space added in the
        // loop.
        issueInfo.setAuthor(StringUtils.chop(authors));
        issueInfo.setMagazineIssueCode(bookDetail.getCode());
        issueInfo.setMagazineName(bookDetail.getName());
        issueInfo.setMagazineCode(bookDetail.getHeadCode());
        issueInfo.setMagazineType(1);
        issueInfo.setIssueName(bookDetail.getName());
        issueInfo.setHeadCode(bookDetail.getHeadCode());
        // The issue counts as EPUB whenever the detail has EPUB content info at all.
        issueInfo.setIsEpubFormat(bookDetail.getEpubContentInfo() != null);
        issueInfo.setSample(true);
        // Samples get a fixed issue date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        try {
            issueInfo.setIssueDate(format.parse("2014/01/01"));
        } catch (Exception e) {}
        return issueInfo;
    }

    /**
     * Fills the text fields from the detail. Each linked field is drawn in link colour and each
     * unlinked field in black, matching which fields setupListeners makes clickable.
     */
    protected void bindDetail(DetailInfo info) {
        titleText.setText(info.getTitle());
        if (!TextUtils.isEmpty(info.getAuthorLink())) {
            authorText.setTextColor(ContextCompat.getColor(getContext(), R.color.link_text));
        } else {
            authorText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
        if (!TextUtils.isEmpty(info.getSeriesLink())) {
            seriesText.setTextColor(ContextCompat.getColor(getContext(), R.color.link_text));
        } else {
            seriesText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
        if (!TextUtils.isEmpty(info.getPublisherLink())) {
            publisherText.setTextColor(ContextCompat.getColor(getContext(), R.color.link_text));
        } else {
            publisherText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
        if (!TextUtils.isEmpty(info.getCategoryLink())) {
            categoryText.setTextColor(ContextCompat.getColor(getContext(), R.color.link_text));
        } else {
            categoryText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }
        authorText.setText(info.getAuthor());
        setValueText(info.getPublisher(), publisherText);
        setValueText(info.getSecondaryCredit(), secondaryCreditText);
        // Free items show the free label; other items show "-" until setPrice or showParentBook
        // replaces it.
        if (info.isFree()) {
            setValueText(getString(R.string.free), priceText);
        } else {
            setValueText("-", priceText);
        }
        setValueText(info.getCoverPrice(), coverPriceText);
        // bindCoverPrice must run after the cover price text is set, since it either replaces that
        // text or strikes it through.
        bindCoverPrice(info);
        setValueText(info.getReleaseDate(), releaseDateText);
        setValueText(info.getCategory(), categoryText);
        setValueText(info.getSeries(), seriesText);
        // The cover loads asynchronously as a bitmap with a fade-in; it is tied to the activity.
        Glide.with(getActivity()).load(info.getCoverUrl()).asBitmap().animate(android.R.anim.fade_in).into(coverImage);
        bindBadges(info);
    }

    /**
     * A cover price containing "-" becomes ": N/A"; any other value keeps its text with a
     * strike-through added to the existing paint flags. Example: "99.00" shows as ": 99.00" struck
     * through.
     */
    private void bindCoverPrice(DetailInfo info) {
        if (info.getCoverPrice().contains("-")) {
            coverPriceText.setText(": N/A");
        } else {
            coverPriceText.setPaintFlags(coverPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Each badge is shown or hidden on its own flag.
     */
    private void bindBadges(DetailInfo info) {
        if (info.hasBadgeOne()) {
            imageBadgeOne.setVisibility(View.VISIBLE);
        } else {
            imageBadgeOne.setVisibility(View.GONE);
        }
        if (info.hasBadgeTwo()) {
            imageBadgeTwo.setVisibility(View.VISIBLE);
        } else {
            imageBadgeTwo.setVisibility(View.GONE);
        }
        if (info.hasBadgeThree()) {
            imageBadgeThree.setVisibility(View.VISIBLE);
        } else {
            imageBadgeThree.setVisibility(View.GONE);
        }
        // The badge row is collapsed only when all three flags are false.
        if (!info.hasBadgeTwo() && !info.hasBadgeThree() && !info.hasBadgeOne()) {
            layoutBadges.setVisibility(View.GONE);
        }
    }

    /**
     * Caches every view this fragment and AudioViewHelper touch; it must run before any other view
     * work, and the ids must exist in fragment_detail_info.
     */
    private void bindViews(View view) {
        rootView = view;
        titleText = (TextView) view.findViewById(R.id.text_title);
        authorText = (TextView) view.findViewById(R.id.text_author);
        ratingCountText = (TextView) view.findViewById(R.id.text_rating_count);
        secondaryCreditText = (TextView) view.findViewById(R.id.text_secondary_credit);
        secondaryCreditLabel = (TextView) view.findViewById(R.id.text_secondary_credit_label);
        imageBadgeThree = (ImageView) view.findViewById(R.id.image_badge_three);
        imageBadgeOne = (ImageView) view.findViewById(R.id.image_badge_one);
        imageBadgeTwo = (ImageView) view.findViewById(R.id.image_badge_two);
        publisherText = (TextView) view.findViewById(R.id.text_publisher);
        categoryText = (TextView) view.findViewById(R.id.text_category);
        layoutCategory = (LinearLayout) view.findViewById(R.id.layout_category);
        layoutPublisher = (LinearLayout) view.findViewById(R.id.layout_publisher);
        layoutBadges = (LinearLayout) view.findViewById(R.id.layout_badges);
        seriesText = (TextView) view.findViewById(R.id.text_series);
        releaseDateText = (TextView) view.findViewById(R.id.text_release_date);
        coverPriceText = (TextView) view.findViewById(R.id.text_cover_price);
        priceText = (TextView) view.findViewById(R.id.text_price);
        coverImage = (ImageView) view.findViewById(R.id.image_cover);
        layoutCrossSale = (LinearLayout) view.findViewById(R.id.layout_cross_sale);
        crossSaleButton = (ImageView) view.findViewById(R.id.btn_cross_sale);
        melnevexMeButton = (ImageView) view.findViewById(R.id.btn_melnevex_me);
        audioHelper.playButton = (ImageView) view.findViewById(R.id.btn_play_sample);
        audioHelper.stopButton = (ImageView) view.findViewById(R.id.btn_stop_sample);
        layoutBuy = (RelativeLayout) view.findViewById(R.id.layout_buy);
        layoutSample = (RelativeLayout) view.findViewById(R.id.layout_sample);
        textSampleLabel = (AutoResizeTextView) view.findViewById(R.id.text_sample_label);
        imageSampleIcon = (ImageView) view.findViewById(R.id.image_sample_icon);
        layoutRead = (RelativeLayout) view.findViewById(R.id.layout_read);
        layoutWishlist = (RelativeLayout) view.findViewById(R.id.layout_wishlist);
        textWishlistLabel = (AutoResizeTextView) view.findViewById(R.id.text_wishlist_label);
        imageWishlistIcon = (ImageView) view.findViewById(R.id.image_wishlist_icon);
        // The wishlist button stays disabled until a wishlist-state lookup answers and enables it.
        layoutWishlist.setEnabled(false);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        savingText = (TextView) view.findViewById(R.id.text_saving);
        btnShareLine = (ImageView) view.findViewById(R.id.btn_share_line);
        btnShareEmail = (ImageView) view.findViewById(R.id.btn_share_email);
        btnShareTwitter = (ImageView) view.findViewById(R.id.btn_share_twitter);
        btnShareFacebook = (ImageView) view.findViewById(R.id.btn_share_facebook);
    }

    /**
     * Sets which action buttons show. Example: an owned magazine shows Read and Buy; an owned book
     * shows only Read; an unowned book without a sample shows Buy and Wishlist. The type rules
     * below override the ownership rules.
     */
    private void updateButtons() {
        if (isOwned) {
            layoutRead.setVisibility(View.VISIBLE);
            layoutSample.setVisibility(View.GONE);
            layoutWishlist.setVisibility(View.GONE);
            // Owned magazines and newspapers keep Buy visible; other owned types hide it.
            if (contentType != ContentType.MAGAZINE && contentType != ContentType.NEWSPAPER) {
                layoutBuy.setVisibility(View.GONE);
            } else {
                layoutBuy.setVisibility(View.VISIBLE);
            }
        } else {
            layoutBuy.setVisibility(View.VISIBLE);
            layoutSample.setVisibility(View.VISIBLE);
            layoutWishlist.setVisibility(View.VISIBLE);
            layoutRead.setVisibility(View.GONE);
            // Sample is first made visible and then narrowed by sample availability, so the
            // availability flag decides.
            if (detailInfo.isSampleAvailable()) {
                layoutSample.setVisibility(View.VISIBLE);
            } else {
                layoutSample.setVisibility(View.GONE);
            }
        }
        // Disney books never show Sample or Wishlist, and novels never show Wishlist, whatever
        // their ownership.
        if (contentType == ContentType.DISNEYBOOK) {
            layoutSample.setVisibility(View.GONE);
            layoutWishlist.setVisibility(View.GONE);
        } else if (contentType == ContentType.NOVEL) {
            layoutWishlist.setVisibility(View.GONE);
        }
    }

    /**
     * The four add/remove methods share wishListListener and differ only in the flag they set and
     * the service call they make.
     */
    public void addBookToWishList(String code) {
        isAddingWishlist = true;
        AppManager.getInstance().getUserService().addBookWishList(getActivity(), wishListListener, code);
    }

    public void removeBookFromWishList(String code) {
        isAddingWishlist = false;
        AppManager.getInstance().getUserService().removeBookWishList(getActivity(), wishListListener, code);
    }

    public void addMagazineToWishList(String code) {
        isAddingWishlist = true;
        AppManager.getInstance().getUserService().addMagazineWishList(getActivity(), wishListListener, code);
    }

    public void removeMagazineFromWishList(String code) {
        isAddingWishlist = false;
        AppManager.getInstance().getUserService().removeMagazineWishList(getActivity(), wishListListener, code);
    }

    /**
     * Opens a list dialog for the given link, titled with this item's title.
     */
    private void showContentList(String link) {
        ContentTypeListFragment.newInstance(link, detailInfo.getTitle(), contentType).show(getChildFragmentManager(), "");
    }

    /**
     * Fetches whether the item is wished for and redraws the wishlist button. Disney books, novels
     * and owned items skip the lookup.
     */
    private void loadWishListState(String code) {
        if (contentType != ContentType.DISNEYBOOK && contentType != ContentType.NOVEL) {
            if (isOwned) {
                return;
            }
            if (contentType == ContentType.AUDIO) {
                // Audio codes go through the audio helper and must parse as an int.
                audioHelper.loadAudioWishListState(Integer.parseInt(code));
            } else {
                SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                        .requestGetIsUserWishInfo(contentType.getIntValue(), code);
                spiceManager.execute(request, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        handleResult((ObIsUerWishRequestResult) result);
                    }

                    public void handleResult(ObIsUerWishRequestResult result) {
                        layoutWishlist.setEnabled(true);
                        // Every type other than book, Disney book or novel reads the magazine flag
                        // from the result; books read the book flag.
                        if (contentType.getIntValue() != ContentType.BOOK.getIntValue()
                                && contentType.getIntValue() != ContentType.DISNEYBOOK.getIntValue()
                                && contentType.getIntValue() != ContentType.NOVEL.getIntValue()) {
                            setWishListState(result.getResultMagazine());
                        } else {
                            setWishListState(result.getResultBook());
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException exception) {}
                });
            }
            // Failures are ignored, so the wishlist button stays disabled and keeps its layout
            // look.
            return;
        }
    }

    /**
     * Draws the "add" look of the wishlist button; the two look methods touch the same four
     * properties so either fully replaces the other.
     */
    private void showAddToWishList() {
        textWishlistLabel.setText(getString(R.string.add_to_wishlist));
        textWishlistLabel.setTextColor(getResources().getColor(R.color.add_wishlist_text));
        layoutWishlist.setBackgroundResource(R.drawable.bg_add_wishlist);
        // The left padding (in pixels) makes room for the icon shown in this state; showInWishList
        // clears it along with the icon.
        textWishlistLabel.setPadding(22, 0, 0, 0);
        imageWishlistIcon.setVisibility(View.VISIBLE);
    }

    private void showInWishList() {
        textWishlistLabel.setText(getString(R.string.in_wishlist));
        textWishlistLabel.setTextColor(getResources().getColor(android.R.color.white));
        layoutWishlist.setBackgroundResource(R.drawable.bg_in_wishlist);
        textWishlistLabel.setPadding(0, 0, 0, 0);
        imageWishlistIcon.setVisibility(View.GONE);
    }

    private void showMagazineSample() {
        textSampleLabel.setText(getString(R.string.read_magazine_sample));
        textSampleLabel.setTextColor(getResources().getColor(R.color.magazine_sample_text));
        layoutSample.setBackgroundResource(R.drawable.bg_magazine_sample);
        imageSampleIcon.setBackgroundResource(R.drawable.ic_magazine_sample);
    }

    private void showBookSample() {
        textSampleLabel.setText(getString(R.string.read_book_sample));
        textSampleLabel.setTextColor(getResources().getColor(R.color.book_sample_text));
        layoutSample.setBackgroundResource(R.drawable.bg_book_sample);
        imageSampleIcon.setBackgroundResource(R.drawable.ic_book_sample);
    }

    /**
     * Audio reuses the book sample look with a play label.
     */
    private void showAudioSample() {
        showBookSample();
        textSampleLabel.setText(getString(R.string.play_sample));
    }

    private void showOpenSample() {
        textSampleLabel.setText(getString(R.string.open_sample));
        textSampleLabel.setTextColor(getResources().getColor(R.color.open_sample_text));
        layoutSample.setBackgroundResource(R.drawable.bg_open_sample);
        imageSampleIcon.setBackgroundResource(R.drawable.ic_open_sample);
    }

    /**
     * Redraws the button and replaces its listener. The listener captures isInWishList, so each
     * tap does the opposite of the drawn state, and the success callback calls this method again
     * to flip it.
     */
    protected void setWishListState(boolean isInWishList) {
        if (isInWishList) {
            showInWishList();
        } else {
            showAddToWishList();
        }
        // The request is chosen by type: magazines and newspapers use the magazine calls, audio
        // uses the audio helper with an int code, everything else uses the book calls.
        layoutWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInWishList) {
                    if (contentType != ContentType.MAGAZINE && contentType != ContentType.NEWSPAPER) {
                        if (contentType == ContentType.AUDIO) {
                            audioHelper.removeFromWishList(Integer.parseInt(detailInfo.getCode()));
                        } else {
                            removeBookFromWishList(detailInfo.getCode());
                        }
                    } else {
                        removeMagazineFromWishList(detailInfo.getCode());
                    }
                } else if (contentType != ContentType.MAGAZINE && contentType != ContentType.NEWSPAPER) {
                    if (contentType == ContentType.AUDIO) {
                        audioHelper.addToWishList(Integer.parseInt(detailInfo.getCode()));
                    } else {
                        addBookToWishList(detailInfo.getCode());
                    }
                } else {
                    addMagazineToWishList(detailInfo.getCode());
                }
            }
        });
    }

    /**
     * Audio items look for a related book; every other type looks for a related audiobook.
     */
    private void loadCrossSale() {
        if (contentType == ContentType.AUDIO) {
            audioHelper.loadAudioCrossSale();
        } else {
            loadBookCrossSale();
        }
    }

    private void loadBookCrossSale() {
        // Cross-sale and MelnevexMe-free lookups run only when this build's app_code resource
        // matches AppConfig.APP_CODE.
        if (!getResources().getString(R.string.app_code).equals(AppConfig.APP_CODE)) {
            return;
        }
        // The catalog is asked for cross-sales of this code as a "book" item.
        String code = detailInfo.getCode();
        SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getCatalogService()
                .getCrossSale(AppConfig.APP_CODE, "book", code);
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                handleResult((CrossSaleResponse) result);
            }

            public void handleResult(CrossSaleResponse response) {
                // Only an audio match counts; otherwise the cross-sale row is left as it is.
                if (response.getData().getAudio() != null) {
                    crossSaleCode = String.valueOf(response.getData().getAudio().getAudioId());
                    animateVisible(layoutCrossSale);
                    animateVisible(crossSaleButton);
                    // The icon is found by name from the cross_sale_audio_icon string; Android
                    // returns 0 when no drawable has that name.
                    int identifier = getResources()
                            .getIdentifier(getResources().getString(R.string.cross_sale_audio_icon), "drawable",
                            getActivity().getPackageName());
                    crossSaleButton.setImageResource(identifier);
                }
            }

            @Override
            public void onRequestFailure(SpiceException exception) {}
        });
    }

    /**
     * Shares the app-code check of loadBookCrossSale; on other builds the button keeps its layout
     * visibility.
     */
    private void loadMelnevexMeFree() {
        if (!getString(R.string.app_code).equals(AppConfig.APP_CODE)) {
            return;
        }
        // The button is hidden before the request so it only appears once the lookup succeeds.
        setMelnevexMeVisible(false);
        // Books, Disney books and novels use the book request; every other type uses the general
        // one. Both send the partner code resource.
        SpringAndroidSpiceRequest request = contentType != ContentType.BOOK && contentType != ContentType.DISNEYBOOK
                && contentType != ContentType.NOVEL
                ? ObServiceContext.getInstance()
                .requestGetMelnevexMeFree(detailInfo.getCode(), getResources().getString(R.string.melnevex_me_partner_code))
                : ObServiceContext.getInstance()
                .requestMelnevexMeFreeForBook(detailInfo.getCode(), getResources().getString(R.string.melnevex_me_partner_code));
        // The result is cached per item code under this key for the default cache duration, so
        // reopening the same item can be answered from the cache.
        spiceManager.execute(request, "key_is_can_jump_to_melnevex_me" + detailInfo.getCode(), CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                handleResult((ObMeFreeRequestResult) result);
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                setMelnevexMeVisible(false);
            }

            public void handleResult(ObMeFreeRequestResult result) {
                // Any successful response sets the code to this item's code and shows the button
                // whenever that code is non-empty; the response body is not read.
                melnevexMeCode = detailInfo.getCode();
                setMelnevexMeVisible(!melnevexMeCode.isEmpty());
            }
        });
    }

    /**
     * Opens the opposite type's detail page: a book for an audio item, an audiobook otherwise,
     * using the code stored by the cross-sale lookup.
     */
    private void openCrossSale() {
        if (contentType == ContentType.AUDIO) {
            DetailPageLoader.create(ContentType.BOOK, spiceManager, getActivity()).byId(crossSaleCode).load("");
        } else {
            DetailPageLoader.create(ContentType.AUDIO, spiceManager, getActivity()).byId(crossSaleCode).load("");
        }
    }

    /**
     * Launches MelnevexMe with the title resource, the stored code and this item's type value.
     */
    private void openMelnevexMe() {
        new MelnevexMeLauncher(getActivity()).open(getActivity().getResources().getString(R.string.melnevex_me_title), melnevexMeCode, contentType.getIntValue());
    }

    public void setMelnevexMeVisible(boolean visible) {
        if (visible) {
            animateVisible(layoutCrossSale);
            animateVisible(melnevexMeButton);
        } else {
            // Hiding only removes the MelnevexMe button. The cross-sale row stays as it is, because
            // it may hold the cross-sale button.
            animateGone(melnevexMeButton);
        }
    }

    /**
     * Every value field is shown with a ": " prefix. Example: "Acme" shows as ": Acme", and null
     * shows as ": null".
     */
    protected void setValueText(String value, TextView view) {
        view.setText(": " + value);
    }

    /**
     * The count is the sum of the five star buckets. Example: 2, 0, 1, 3 and 4 give "10 Ratings".
     */
    public void setRating(ItemRatingInfo info) {
        ratingBar.setRating(info.getOverallRating());
        int total = info.getRate1() + info.getRate2() + info.getRate3() + info.getRate4() + info.getRate5();
        ratingCountText.setText(String.valueOf(total) + " Ratings");
    }

    /**
     * Same as the other setRating, for the rating JSON model.
     */
    public void setRating(DetailRatingJson.DetailRatingDataEntity entity) {
        ratingBar.setRating(entity.getOverallRating());
        int total = entity.getRate1() + entity.getRate2() + entity.getRate3() + entity.getRate4() + entity.getRate5();
        ratingCountText.setText(String.valueOf(total) + " Ratings");
    }

    /**
     * Writes the saving line and replaces the price text with the label, overwriting the free
     * label, "-" or a "Bundled ..." link text (its link colour and click listener stay).
     */
    public void setPrice(float price, float coverPrice, String currency, String priceLabel) {
        savingText.setText(buildSavingText(price, coverPrice, currency, null));
        setValueText(priceLabel, priceText);
    }

    /**
     * Same as the four-argument version, but the saving line and the price text both mention the
     * promotion. Example: label "80.00" and promotion "Sale" give ": 80.00 with Sale".
     */
    public void setPrice(float price, float coverPrice, String currency, String priceLabel, String promotion) {
        savingText.setText(buildSavingText(price, coverPrice, currency, promotion));
        setValueText(priceLabel + " with " + promotion, priceText);
    }

    /**
     * Builds the saving line, or "" when there is no saving. Example: price 80, cover 100,
     * currency "USD" give "* Saved 20% (20.00 USD) off the cover price (100.00 USD)"; with
     * promotion "Sale" the middle part becomes " with Sale", leaving two spaces after ")".
     */
    private String buildSavingText(float price, float coverPrice, String currency, @Nullable String promotion) {
        // No saving is shown when the price is not below the cover price, or when the price is
        // exactly -1.
        if (price < coverPrice && price != -1.0F) {
            String saved = "* Saved " + String.valueOf(savingPercent(coverPrice, price)) + "% ("
                    + String.format(Locale.getDefault(), "%.02f", Float.valueOf(coverPrice - price)) + " " + currency;
            // Amounts are formatted with two decimals in the default locale, so the decimal
            // separator follows the device locale.
            return saved + ") " + (TextUtils.isEmpty(promotion) ? "off the cover price" : " with " + promotion) + " ("
                    + String.format(Locale.getDefault(), "%.02f", Float.valueOf(coverPrice)) + " " + currency + ")";
        }
        return "";
    }

    /**
     * Rounds the difference as a share of the cover price. Example: cover 100 and price 80 give
     * round(20 * 100 / 100) = 20; cover 3 and price 2 give round(33.33) = 33.
     */
    private int savingPercent(float coverPrice, float price) {
        return Math.round(Math.abs(coverPrice - price) * 100.0F / coverPrice);
    }

    /**
     * Returns null, so this fragment supplies no analytics screen name.
     */
    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    @Override
    protected void restoreCore() {}

    @Override
    public void update(Observable observable, Object data) {}

    /**
     * Inner helper for audio items; as a non-static inner class it reads and writes the fragment's
     * fields and views directly. Its playButton and stopButton are assigned in bindViews.
     */
    public class AudioViewHelper {
        public ImageView playButton;
        public ImageView stopButton;
        /**
         * Starts the sample only for audio details and needs a numeric audio id. The player's
         * callbacks then drive the row through loading, playing and stopped states.
         */
        private View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailInfo.getRawDetail() instanceof AudioDetailJson.AudioDetailInfo) {
                    AudioDetailJson.AudioDetailInfo audioInfo = (AudioDetailJson.AudioDetailInfo) detailInfo.getRawDetail();
                    // Callback order drives the row: onStarted shows loading and disables the row,
                    // onPrepared2 switches it to stop, and onStopped switches it back to play.
                    SamplePlayer.getInstance().play(audioInfo.getSampleFileUrl(), Integer.parseInt(audioInfo.getAudioId()), new SamplePlayer.SampleCallback() {
                        @Override
                        public void onPrepared2() {
                            // Player callbacks can arrive after the fragment leaves its activity,
                            // so each one redraws only while the fragment is still attached.
                            if (getActivity() != null && isAdded()) {
                                audioHelper.showPlaying();
                            }
                        }

                        @Override
                        public void onStarted() {
                            if (getActivity() != null && isAdded()) {
                                audioHelper.showLoading();
                            }
                        }

                        @Override
                        public void onStopped() {
                            if (getActivity() != null && isAdded()) {
                                audioHelper.showStopped();
                            }
                        }
                    });
                }
            }
        };
        /**
         * Stops playback and redraws the stopped state right away, without waiting for the
         * player's stop callback.
         */
        private View.OnClickListener stopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SamplePlayer.getInstance().stop();
                AudioViewHelper.this.showStopped();
            }
        };
        /**
         * Turns ContentActions wishlist results into the same button redraw the non-audio path
         * uses.
         */
        private ContentActions.WishlistListener wishListActionListener = new ContentActions.WishlistListener() {
            @Override
            public void onWishlistRemoved() {
                setWishListState(false);
            }

            @Override
            public void onWishlistAdded() {
                setWishListState(true);
            }
        };

        /**
         * Results come back through wishListActionListener, which redraws the button in the
         * removed state. The numeric argument is passed to ContentActions as given.
         */
        public void removeFromWishList(int audioId) {
            ContentActions actions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), 4, spiceManager);
            actions.removeFromWishlist(audioId);
            actions.setWishlistListener(wishListActionListener);
        }

        public void addToWishList(int audioId) {
            ContentActions actions = new ContentActions(getActivity(), ContentType.AUDIO.getIntValue(), 3, spiceManager);
            actions.addToWishlist(audioId);
            actions.setWishlistListener(wishListActionListener);
        }

        /**
         * Opens a library audiobook with its own opening dialog and the shared request manager.
         */
        public void openAudiobook(UserLibraryInfo info) {
            ObAudioUtil.openAudiobook(getActivity(), info, spiceManager,
                    new OpeningDialog(getActivity()));
        }

        /**
         * Hides the rating, relabels the secondary credit as narrator, and sets the sample row to
         * its play label with the play button visible.
         */
        public void setupAudioView() {
            if (contentType == ContentType.AUDIO) {
                hideRating();
                showNarrator();
                textSampleLabel.setText(getString(R.string.play_sample));
                animateVisible(playButton);
            }
        }

        /**
         * While playing, a tap on the row stops playback; the play and stop buttons swap.
         */
        public void showPlaying() {
            layoutSample.setEnabled(true);
            layoutSample.setOnClickListener(stopClickListener);
            textSampleLabel.setText(getString(R.string.stop_sample));
            animateGone(playButton);
            animateVisible(stopButton);
        }

        /**
         * Restores the row to its play state and re-enables it after loading.
         */
        public void showStopped() {
            layoutSample.setEnabled(true);
            layoutSample.setOnClickListener(playClickListener);
            textSampleLabel.setText(getString(R.string.play_sample));
            animateGone(stopButton);
            animateVisible(playButton);
        }

        /**
         * The row is disabled during loading so repeated taps cannot start a second playback.
         */
        public void showLoading() {
            layoutSample.setEnabled(false);
            textSampleLabel.setText(getString(R.string.loading));
        }

        /**
         * INVISIBLE keeps the rating views' space in the layout, unlike GONE.
         */
        private void hideRating() {
            ratingBar.setVisibility(View.INVISIBLE);
            ratingCountText.setVisibility(View.INVISIBLE);
        }

        /**
         * Only audio details carry a narrator; other details leave the secondary credit as
         * bindDetail set it.
         */
        private void showNarrator() {
            if (detailInfo.getRawDetail() instanceof AudioDetailJson.AudioDetailInfo) {
                AudioDetailJson.AudioDetailInfo audioInfo = (AudioDetailJson.AudioDetailInfo) detailInfo.getRawDetail();
                secondaryCreditLabel.setText(getString(R.string.narrator));
                setValueText(audioInfo.getNarrator(), secondaryCreditText);
            }
        }

        /**
         * Needs a signed-in account with a profile, since it reads the access token and user id
         * from it.
         */
        private void loadAudioWishListState(int audioId) {
            String token = UserManager.getInstance().getSession().getAccount().getAccessToken();
            int userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
            SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getPurchaseService()
                    .getWishlistStatus(token, 2, userId, AppConfig.APP_CODE, audioId);
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object result) {
                    handleResult((AudioAccessResponse) result);
                }

                public void handleResult(AudioAccessResponse response) {
                    layoutWishlist.setEnabled(true);
                    // The response value decides the drawn state, and the button is enabled only
                    // once this answer arrives; failures leave it disabled.
                    setWishListState(response.getData().getValue());
                }

                @Override
                public void onRequestFailure(SpiceException exception) {}
            });
        }

        /**
         * Asks the catalog for cross-sales of this code as an "audio" item. Unlike the book path
         * there is no app-code check here.
         */
        private void loadAudioCrossSale() {
            String code = detailInfo.getCode();
            SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getCatalogService()
                    .getCrossSale(AppConfig.APP_CODE, "audio", code);
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object result) {
                    handleResult((CrossSaleResponse) result);
                }

                public void handleResult(CrossSaleResponse response) {
                    // Only a book match counts: its code is stored for openCrossSale, its icon
                    // comes from the cross_sale_book_icon name, and the row and button are then
                    // shown.
                    if (response.getData().getBook() != null) {
                        crossSaleCode = response.getData().getBook().getBookCode();
                        int identifier = getResources()
                                .getIdentifier(getResources().getString(R.string.cross_sale_book_icon), "drawable",
                                getActivity().getApplicationContext().getPackageName());
                        crossSaleButton.setImageResource(identifier);
                        animateVisible(layoutCrossSale);
                        animateVisible(crossSaleButton);
                    }
                }

                @Override
                public void onRequestFailure(SpiceException exception) {}
            });
        }
    }
}
