/*
 * Shows the related-content area of a shop detail page: a row of what other users also bought,
 * plus one switchable list holding back issues, issues by the same author, or related books.
 * Creation arguments carry the issue code, head code, content type and optional author id.
 * onViewCreated binds the views and listeners, then onActivityCreated starts the loads chosen by
 * content type through a shared spice manager that runs between onStart and onStop. Each
 * successful load fills a list field and redraws through showIssueList or showUserAlsoBought. Row
 * taps go to the callback given to newInstance.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import app.log.DebugLog;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueInfo;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueResult;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;
import melnevex.libv3.shopdetail.ShopDetailAltFragment;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.fragment.OtherIssuesFragment;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.item.OtherIssueItem;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper.BackIssueWrapper;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper.HeadCodeIssueWrapper;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper.IssueData;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper.OtherIssueWrapper;

import org.springframework.util.CollectionUtils;

public class OtherIssueFragment extends AnalyticsFragment {

    /**
     * ListType limits showIssueList's type argument to the three constants below; with source
     * retention it only guides lint and leaves nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            TYPE_BACK_ISSUE,
            TYPE_OTHER_ISSUE,
            TYPE_RELATED
    })
    public @interface ListType {
    }

    public static final int TYPE_BACK_ISSUE = 1;
    public static final int TYPE_OTHER_ISSUE = 2;
    public static final int TYPE_RELATED = 3;

    /**
     * Bundle keys written by newInstance and read back by the argument getters near the end of the
     * class.
     */
    private static final String ISSUE_CODE_KEY = "ARG_KEY_ISSUECODE";
    private static final String HEAD_CODE_KEY = "ARG_KEY_HEADCODE";
    private static final String CONTENT_TYPE_KEY = "ARG_KEY_CONTENTTYPE";
    private static final String AUTHORS_ID_KEY = "ARG_KEY_AUTHORS_ID";

    private LinearLayout userAlsoBoughtContainer;
    private LinearLayout userAlsoBoughtSection;


    /**
     * Receives taps on rows in both lists; it is set only through newInstance.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<IssueData> callback;

    // BookRelated, BackIssues, OtherIssues
    private LinearLayout listContainer;

    /**
     * Holds the switchable list and its tab labels; updateSectionVisibility hides it when neither
     * backIssueItems nor relatedItems has entries.
     */
    private LinearLayout backIssueSection;

    /**
     * Tab labels: otherIssueMoreText shows backIssueItems, relatedMoreText shows relatedItems, and
     * backIssueMoreText opens the full back-issue dialog.
     */
    private TextView otherIssueMoreText;
    private TextView relatedMoreText;
    private TextView backIssueMoreText;
    private TextView sectionTitle;

    private static final String TAG = DebugLog.classTag(OtherIssueFragment.class);

    /**
     * A single spice manager runs all four kinds of request; it is started in onStart and told to
     * stop in onStop.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * These result lists live on the instance, not the view, so a repeated load can redraw from
     * them without a new request. backIssueItems is filled by both the back-issue load and the
     * by-author load.
     */
    private List<DetailOtherIssueInfo> userAlsoBoughtInfos = new ArrayList<>();
    private List<IssueData> relatedItems = new ArrayList<>();
    private List<IssueData> backIssueItems = new ArrayList<>();

    public OtherIssueFragment() {
    }

    /**
     * The click callback is kept in a field, not in the arguments, so it is lost if the system
     * recreates the fragment and clicks are then ignored.
     */
    public static OtherIssueFragment newInstance(
            @NonNull String issueCode,
            @Nullable Integer authorsId,
            @Nullable String headCode,
            @NonNull ContentType type,
            com.arasthel.asyncjob.AsyncJob.AsyncResultAction<IssueData> onIssueDataClickListener) {
        Bundle args = new Bundle();
        OtherIssueFragment fragment = new OtherIssueFragment();

        fragment.setCallback(onIssueDataClickListener);
        args.putString(ISSUE_CODE_KEY, issueCode);
        args.putString(HEAD_CODE_KEY, headCode);
        // The content type travels as its int value and is turned back into a ContentType by
        // getContentType.
        args.putInt(CONTENT_TYPE_KEY, type.getIntValue());

        // The author id is stored only when given; otherwise getAuthorsId falls back to -404.
        if (authorsId != null) {
            args.putInt(AUTHORS_ID_KEY, authorsId);
        }

        fragment.setArguments(args);
        return fragment;
    }

    private void setCallback(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<IssueData> onIssueDataClickListener) {
        this.callback = onIssueDataClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_issue, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadIssueSections runs in onActivityCreated, because every
        // result handler writes to them.
        bindViews(view);
        setupListeners();
    }

    private void bindViews(View root) {
        userAlsoBoughtContainer = (LinearLayout) root.findViewById(R.id.user_also_bought_container);
        userAlsoBoughtSection = (LinearLayout) root.findViewById(R.id.user_also_bought_section);

        backIssueSection = (LinearLayout) root.findViewById(R.id.back_issue_section);
        listContainer = (LinearLayout) root.findViewById(R.id.issue_list_container);

        backIssueMoreText = (TextView) root.findViewById(R.id.back_issue_more);
        relatedMoreText = (TextView) root.findViewById(R.id.related_more);
        otherIssueMoreText = (TextView) root.findViewById(R.id.other_issue_more);
        sectionTitle = (TextView) root.findViewById(R.id.section_title);

        // Magazines and newspapers label the first tab with the back-issues text; every other type
        // uses the other-issues text.
        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            otherIssueMoreText.setText(getString(R.string.back_issues));
        } else {
            otherIssueMoreText.setText(getString(R.string.other_issues));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadIssueSections();
    }

    /**
     * The also-bought row is always attempted. Magazines and newspapers then load back issues by
     * head code, every other type loads the author's issues, and books, novels and DISNEYBOOK
     * items also load related books. A BOOK therefore fires three requests and can end up with
     * both tabs filled.
     */
    private void loadIssueSections() {
        loadUserAlsoBought(getHeadCode(), getIssueCode());
        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            loadBackIssues(getHeadCode());
        } else {
            loadIssuesByAuthor(getIssueCode(), getAuthorsId());
        }

        if (getContentType() == ContentType.BOOK || getContentType() == ContentType.NOVEL || getContentType() == ContentType.DISNEYBOOK) {
            loadRelatedBooks(getIssueCode());
        }

    }

    /**
     * Unlike the other loaders, this one has no cache check, so every call sends a request; a
     * failure is ignored and leaves backIssueItems as it was.
     */
    private void loadIssuesByAuthor(final String code, int authorsId) {
        final BaseMelnevexRequest<DetailOtherIssueResult> request =
                AlacarteClientService.INSTANCE.getShopApi().requestIssueByAuthor(code, authorsId, getContentType());

        spiceManager.execute(request, new RequestListener<DetailOtherIssueResult>() {
            @Override
            public void onRequestSuccess(DetailOtherIssueResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Do nothing
            }

            private void handleResult(DetailOtherIssueResult result) {
                // A missing or empty item list returns before anything is cleared or drawn, so the
                // section keeps whatever it showed before.
                if (result == null || result.getData() == null || CollectionUtils.isEmpty(result.getData().getItems())) {
                    return;
                }

                DebugLog.debug(TAG, result.toString());

                // Results go into backIssueItems, so the first tab's click handler and
                // updateSectionVisibility treat author issues exactly like back issues.
                backIssueItems.clear();
                for (DetailOtherIssueInfo issue : result.getData().getItems()) {
                    backIssueItems.add(new OtherIssueWrapper(issue));
                }

                showIssueList(TYPE_OTHER_ISSUE, backIssueItems);
            }
        });
    }

    private void loadRelatedBooks(String code) {
        // A non-empty cached list is redrawn at once; only an empty list leads to a
        // requestRelatedBook call.
        if (!CollectionUtils.isEmpty(relatedItems)) {
            showIssueList(TYPE_RELATED, relatedItems);
            return;
        }

        final BaseMelnevexRequest<DetailOtherIssueResult> request =
                AlacarteClientService.INSTANCE.getShopApi().requestRelatedBook(code);

        spiceManager.execute(request, new RequestListener<DetailOtherIssueResult>() {
            @Override
            public void onRequestSuccess(DetailOtherIssueResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure only logs; relatedItems stays empty, so later visibility updates keep
                // the related tab hidden.
                DebugLog.error(TAG, spiceException.toString());
            }

            private void handleResult(DetailOtherIssueResult result) {
                if (result == null || result.getData() == null || CollectionUtils.isEmpty(result.getData().getItems())) {
                    return;
                }

                DebugLog.debug(TAG, result.toString());

                relatedItems.clear();
                for (DetailOtherIssueInfo issue : result.getData().getItems()) {
                    relatedItems.add(new OtherIssueWrapper(issue));
                }

                showIssueList(TYPE_RELATED, relatedItems);
            }
        });
    }


    private void loadBackIssues(String headCode) {
        // The same cache rule as for related books applies: non-empty back issues are redrawn
        // without a new request.
        if (!CollectionUtils.isEmpty(backIssueItems)) {
            showIssueList(TYPE_BACK_ISSUE, backIssueItems);
            return;
        }

        final BaseMelnevexRequest<DetailBackIssueResult> request =
                AlacarteClientService.INSTANCE.getShopApi().requestBackIssue(headCode, 0, 100);

        spiceManager.execute(request, new RequestListener<DetailBackIssueResult>() {
            @Override
            public void onRequestSuccess(DetailBackIssueResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DebugLog.error(TAG, spiceException.toString());

                // On failure the list is emptied and still drawn, so updateSectionVisibility runs
                // and hides the whole section when related items are empty too.
                backIssueItems.clear();
                showIssueList(TYPE_BACK_ISSUE, backIssueItems);

            }

            private void handleResult(DetailBackIssueResult result) {
                if (result == null || result.getData() == null || CollectionUtils.isEmpty(result.getData().getItems())) {
                    return;
                }

                DebugLog.debug(TAG, result.toString());

                backIssueItems.clear();
                for (DetailBackIssueInfo issue : result.getData().getItems()) {
                    backIssueItems.add(new BackIssueWrapper(issue));
                }

                showIssueList(TYPE_BACK_ISSUE, backIssueItems);

            }
        });
    }


    private void setupListeners() {
        otherIssueMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown as TYPE_BACK_ISSUE even when the entries came from the author request;
                // showIssueList highlights both of those types the same way.
                showIssueList(TYPE_BACK_ISSUE, backIssueItems);
            }
        });

        relatedMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIssueList(TYPE_RELATED, relatedItems);
            }
        });

        // Only magazines and newspapers get the full back-issue dialog; for other types this label
        // is hidden here and again in updateSectionVisibility.
        if (getContentType() == ContentType.NEWSPAPER || getContentType() == ContentType.MAGAZINE) {
            backIssueMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each cached issue is wrapped as a shop item carrying the current content
                    // type; an empty cache still opens the dialog, with no rows.
                    List<ShopItem> items = new ArrayList<>();
                    for (IssueData item : backIssueItems) {
                        items.add(new OtherIssueItem(item, getContentType()));
                    }
                    OtherIssuesFragment fragment = OtherIssuesFragment.newInstance(items, getContentType());
                    ShopDetailAltFragment dialog = ShopDetailAltFragment.newInstance();
                    dialog.init(R.color.back_issue_dialog_color, true);
                    dialog.setAnalyticsTracker(fragment);
                    dialog.setTitle(getString(R.string.back_issues));
                    dialog.setCloseButtonVisible(true);
                    // Showing the dialog through the child fragment manager ties it to this
                    // fragment rather than to the activity.
                    dialog.show(getChildFragmentManager(), "");
                }
            });
        } else {
            backIssueMoreText.setVisibility(View.GONE);
        }

    }

    /**
     * Sets tab-label visibility from which lists are non-empty, then lets the content type alone
     * decide backIssueMoreText. Example: a BOOK with back issues but no related items shows
     * otherIssueMoreText and hides the title and related label. backIssueMoreText is first set
     * visible, then hidden by the final block.
     */
    private void updateSectionVisibility() {
        boolean hasBackIssue = !CollectionUtils.isEmpty(backIssueItems);
        boolean hasRelated = !CollectionUtils.isEmpty(relatedItems);

        backIssueSection.setVisibility(View.VISIBLE);

        if (hasBackIssue && hasRelated) {
            relatedMoreText.setVisibility(View.VISIBLE);
            otherIssueMoreText.setVisibility(View.VISIBLE);
            sectionTitle.setVisibility(View.VISIBLE);
            backIssueMoreText.setVisibility(View.VISIBLE);
        } else if (hasRelated) {
            relatedMoreText.setVisibility(View.VISIBLE);

            sectionTitle.setVisibility(View.GONE);
            otherIssueMoreText.setVisibility(View.GONE);
            backIssueMoreText.setVisibility(View.GONE);
        } else if (hasBackIssue) {
            otherIssueMoreText.setVisibility(View.VISIBLE);

            sectionTitle.setVisibility(View.GONE);
            relatedMoreText.setVisibility(View.GONE);
            backIssueMoreText.setVisibility(View.VISIBLE);
        } else {
            // With both lists empty, the section and title are hidden and the individual labels
            // are left as they were.
            backIssueSection.setVisibility(View.GONE);
            sectionTitle.setVisibility(View.GONE);
        }

        // This check overrides every branch above, so backIssueMoreText's visibility depends only
        // on the content type.
        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            backIssueMoreText.setVisibility(View.VISIBLE);
        } else {
            backIssueMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the switchable list. It refreshes visibility, shows the active tab at full opacity
     * and dims the other to half, then replaces the container's child with a fresh
     * OtherIssueRecyclerView over items.
     */
    private void showIssueList(final @ListType int type, List<IssueData> items) {
        updateSectionVisibility();

        if (type == TYPE_BACK_ISSUE || type == TYPE_OTHER_ISSUE) {
            otherIssueMoreText.setAlpha(1f);
            relatedMoreText.setAlpha(0.5f);
        } else {
            otherIssueMoreText.setAlpha(0.5f);
            relatedMoreText.setAlpha(1f);
        }

        // Removing the old child first keeps exactly one list in the container across repeated tab
        // taps.
        listContainer.removeAllViews();

        OtherIssueRecyclerView view = new OtherIssueRecyclerView(getContext()) {
            @Override
            public void onItemClick(View view, IssueData data) {
                // Ignored if the fragment was recreated, because the callback field is then null.
                if (OtherIssueFragment.this.callback != null) {
                    OtherIssueFragment.this.callback.onResult(data);
                }
            }
        };

        // The adapter copies items, so later changes to the backing field show only after the next
        // showIssueList call.
        view.setItems(items, getContentType());
        listContainer.addView(view);

    }

    //
    // ARGUMENTS
    //
    private ContentType getContentType() {
        // Falls back to BOOK when the key is missing, so a fragment created without a content type
        // behaves as a book.
        return ContentType.parseType(getArguments().getInt(CONTENT_TYPE_KEY, ContentType.BOOK.getIntValue()));
    }

    /**
     * Returns -404 when no id was stored or there are no arguments; the value is passed unchanged
     * to requestIssueByAuthor.
     */
    private Integer getAuthorsId() {
        if (getArguments() != null) {
            return getArguments().getInt(AUTHORS_ID_KEY, -404);
        }
        return -404;
    }

    /**
     * A missing head code or issue code comes back as an empty string rather than null.
     */
    private String getHeadCode() {
        if (getArguments() != null) {
            return getArguments().getString(HEAD_CODE_KEY, "");
        }
        return "";
    }

    private String getIssueCode() {
        if (getArguments() != null) {
            return getArguments().getString(ISSUE_CODE_KEY, "");
        }
        return "";
    }

    /**
     * A non-empty cache is redrawn directly. Otherwise only BOOK and MAGAZINE/NEWSPAPER build a
     * request, both passing the parental-control setting. For any other type the request stays
     * null and the method returns, leaving the also-bought container as the layout defined it.
     */
    private void loadUserAlsoBought(@Nullable String headCode, final @NonNull String code) {
        if (!userAlsoBoughtInfos.isEmpty()) {
            showUserAlsoBought(userAlsoBoughtInfos);
            return;
        }

        BaseMelnevexRequest<DetailOtherIssueResult> request = null;
        if (getContentType() == ContentType.BOOK) {
            request = AlacarteClientService.INSTANCE.getShopApi()
                    .requestBookDetailUserAlsoBought(code, ApplicationSetting.isEnableParentalControl(getActivity()));
        } else if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            request = AlacarteClientService.INSTANCE.getShopApi()
                    .requestMagazineUserAlsoBought(headCode, code, ApplicationSetting.isEnableParentalControl(getActivity()), getContentType());
        }

        if (request == null)
            return;

        spiceManager.execute(request, new RequestListener<DetailOtherIssueResult>() {
            @Override
            public void onRequestSuccess(DetailOtherIssueResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DebugLog.info(TAG, spiceException.toString());
            }

            private void handleResult(DetailOtherIssueResult result) {
                // A non-null but empty item list passes this check; showUserAlsoBought then hides
                // the container.
                if (result == null || result.getData() == null || result.getData().getItems() == null)
                    return;

                // Appending is enough here, because this request is only sent when the list was
                // empty at load time.
                userAlsoBoughtInfos.addAll(result.getData().getItems());


                showUserAlsoBought(userAlsoBoughtInfos);
                Log.d("UserAlsoBoughtRequest", "success");
            }
        });
    }

    /**
     * Null or empty data hides the container. Otherwise each entry is wrapped as a
     * HeadCodeIssueWrapper and shown in a new recycler that replaces the section's previous child.
     */
    private void showUserAlsoBought(List<DetailOtherIssueInfo> data) {
        if (CollectionUtils.isEmpty(data)) {
            userAlsoBoughtContainer.setVisibility(View.GONE);
            return;
        }

        List<IssueData> list = new ArrayList<>();
        for (DetailOtherIssueInfo info : data) {
            list.add(new HeadCodeIssueWrapper(info));
        }

        OtherIssueRecyclerView view = new OtherIssueRecyclerView(getContext()) {
            @Override
            public void onItemClick(View view, IssueData data) {
                if (OtherIssueFragment.this.callback != null) {
                    OtherIssueFragment.this.callback.onResult(data);
                }
            }
        };

        view.setItems(list, getContentType());
        userAlsoBoughtContainer.setVisibility(View.VISIBLE);
        userAlsoBoughtSection.setVisibility(View.VISIBLE);

        userAlsoBoughtSection.removeAllViews();
        userAlsoBoughtSection.addView(view);

        userAlsoBoughtContainer.requestLayout();
        userAlsoBoughtSection.requestLayout();
        userAlsoBoughtContainer.invalidate();
        userAlsoBoughtSection.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isStarted checks keep start and shouldStop from running twice when onStart or onStop
        // repeats.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void update(Observable o, Object data) {

    }

    @Override
    protected void restoreCore() {
        // Do nothing
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }
}
