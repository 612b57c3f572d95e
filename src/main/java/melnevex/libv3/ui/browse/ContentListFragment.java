/*
 * Shows a browse page for books or magazines, where a spinner switches between two lists: author
 * or publisher for books, title or publisher for magazines. Each spinner choice runs
 * onTabSelected, which sets currentPage and calls one load method. A load method shows a cached
 * WidgetRequestResult if it has one; otherwise it asks the server through spiceManager and passes
 * the widgets to showWidgets, which creates or refreshes a child WidgetListFragment. After the
 * first author list is shown, loadData prefetches other lists into the cache fields. Adding or
 * removing a widget sends an unfollow or follow request, and onFollowResult applies the server's
 * answer.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.Result;
import melnevex.lib.request.UserSession;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.fragment.BaseSpiceFragment;
import melnevex.libv3.utilities.FollowManager;

public class ContentListFragment extends BaseSpiceFragment<WidgetInfo> {

    /**
     * Found in onCreateView. Load methods show it before a first-time request and hide it in their
     * callbacks.
     */
    protected ProgressBar progressBar;

    private WidgetListFragment listFragment;
    /**
     * Cached responses, one per list. While loaded is false, a non-null value lets the matching
     * load method show it at once without a request. bookAuthorResult is filled only by
     * loadBookAuthor. The other three are filled by loadData's fetch methods, and the two magazine
     * fields also by their own load methods.
     */
    private WidgetRequestResult bookAuthorResult;
    private WidgetRequestResult bookPublisherResult;
    private WidgetRequestResult magazineTitleResult;
    private WidgetRequestResult magazinePublisherResult;

    public ContentListFragment(int type, TabCallbacks widgetListener) {
        super(type, widgetListener);
    }

    /**
     * Prefetches lists into the cache fields, so a later spinner switch can show them without
     * waiting. loadBookAuthor calls it when it first shows a list while ready is false, then sets
     * ready. featureFlagG gates the book publisher list; featureFlagH or featureFlagI gates both
     * magazine lists.
     */
    @Override
    protected void loadData() {
        if (FragmentTabs.featureFlagG) {
            fetchBookPublisher();
        }
        if (FragmentTabs.featureFlagH || FragmentTabs.featureFlagI) {
            fetchMagazineTitle();
            fetchMagazinePublisher();
        }
    }

    /**
     * Load methods call this before a first-time request, unless paused is set.
     */
    protected void initProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bar's layout space, while the request callbacks use GONE, which removes
     * it.
     */
    protected void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused on later calls, so the spinner adapter and listener
        // are set up only the first time.
        if (rootView == null) {
            // The book and magazine layouts hold different list containers, and showWidgets must
            // pick the one that matches this choice.
            if (fragmentType == ContentType.BOOK.getIntValue()) {
                rootView = inflater.inflate(R.layout.browse_book_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.browse_magazine_fragment, container, false);
            }

            // titles label the book spinner (author, publisher) and subtitles label the magazine
            // spinner (title, publisher). Spinner position 0 or 1 becomes currentPage in
            // onTabSelected.
            titles = new String[]{getActivity().getResources().getString(R.string.browse_author),
                                  getActivity().getResources().getString(R.string.browse_publisher)};
            subtitles = new String[]{getActivity().getResources().getString(R.string.browse_title),
                                     getActivity().getResources().getString(R.string.browse_publisher)};

            spinner = (Spinner) rootView.findViewById(R.id.browse_spinner);
            progressBar = (ProgressBar) rootView.findViewById(R.id.browse_progress);

            if (fragmentType == ContentType.BOOK.getIntValue()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, titles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            } else {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subtitles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }

            // A Spinner also reports its initial selection, so the first list loads through this
            // listener, just as later user choices do.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    onTabSelected();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return rootView;
        } else {
            return rootView;
        }
    }

    /**
     * For books the list index picks the target: 0 sends an author unfollow, 1 a publisher
     * unfollow, and any other index sends nothing. For magazines every index sends a publisher
     * unfollow, and other types do nothing. The account id comes from the current UserManager
     * session.
     */
    @Override
    protected void onWidgetAdded(int type, int index, WidgetInfo widget, int position) {
        int accountId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        widget.getId();

        if (type == ContentType.BOOK.getIntValue()) {
            if (index == 0) {
                unfollowAuthor(widget, true, position, accountId);
            } else if (index == 1) {
                unfollowPublisher(widget, true, position, accountId);
            }
        } else if (type == ContentType.MAGAZINE.getIntValue()) {
            unfollowPublisher(widget, true, position, accountId);
        }
    }

    /**
     * Mirrors onWidgetAdded with the same index and type rules, but sends follow requests instead.
     */
    @Override
    protected void onWidgetRemoved(int type, int index, WidgetInfo widget, int position) {
        int accountId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        widget.getId();

        if (type == ContentType.BOOK.getIntValue()) {
            if (index == 0) {
                followAuthor(widget, true, position, accountId);
            } else if (index == 1) {
                followPublisher(widget, true, position, accountId);
            }
        } else if (type == ContentType.MAGAZINE.getIntValue()) {
            followPublisher(widget, true, position, accountId);
        }
    }

    /**
     * Each of the four request methods sends the widget id and account id through AppSession's
     * storage and routes the answer to onFollowResult. Author requests pass followType 3 and
     * publisher requests pass 4. Follow requests pass follow=false and unfollow requests pass
     * true.
     */
    private void followAuthor(final WidgetInfo widget, final boolean follow, final int position,
            int accountId) {
        AppSession
                .getInstance()
                .getStorage()
                .followAuthor(
                        getActivity(),
                        new UserSession.AccountListener<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(result, widget, follow, false, position, 3);
                            }
                        }, widget.getId(), accountId);
    }

    private void unfollowAuthor(final WidgetInfo widget, final boolean follow, final int position,
            int accountId) {
        AppSession
                .getInstance()
                .getStorage()
                .unfollowAuthor(
                        getActivity(),
                        new UserSession.AccountListener<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(result, widget, follow, true, position, 3);
                            }
                        }, widget.getId(), accountId);
    }

    private void followPublisher(final WidgetInfo widget, final boolean follow, final int position,
            int accountId) {
        AppSession
                .getInstance()
                .getStorage()
                .followPublisher(
                        getActivity(),
                        new UserSession.AccountListener<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(result, widget, follow, false, position, 4);
                            }
                        }, widget.getId(), accountId);
    }

    private void unfollowPublisher(final WidgetInfo widget, final boolean follow,
            final int position, int accountId) {
        AppSession
                .getInstance()
                .getStorage()
                .unfollowPublisher(
                        getActivity(),
                        new UserSession.AccountListener<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(result, widget, follow, true, position, 4);
                            }
                        }, widget.getId(), accountId);
    }

    /**
     * As the callers pass them, checked is always true, and follow is false after a follow request
     * and true after an unfollow request.
     */
    private void onFollowResult(Result<UserFollowInfo> result, WidgetInfo widget, boolean checked,
            boolean follow, int position, int followType) {
        // On success the child list's follow state and FollowManager are updated. This relies on
        // listFragment, which showWidgets creates with the first list shown. On failure only the
        // server's message is shown.
        if (result.isSuccess()) {
            listFragment.setFollowEnabled(follow);
            // Runs only after success, so FollowManager records the change the server accepted.
            FollowManager.getInstance().followByCode(followType, fragmentType, widget.getId(),
                    widget.getTitle(), follow);
            FollowManager.getInstance().trackFollowEvent();
        } else {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Runs after both outcomes, failure included.
        FollowManager.getInstance().trackFollowEvent();
    }

    /**
     * Fills only the cache field and shows nothing. A failure is ignored and leaves the field
     * null, so loadBookPublisher later falls back to its own request.
     */
    private void fetchBookPublisher() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseBookPublisher();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                bookPublisherResult = result;
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Same prefetch pattern for the magazine title list.
     */
    private void fetchMagazineTitle() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazineTitle();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                magazineTitleResult = result;
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Same prefetch pattern for the magazine publisher list.
     */
    private void fetchMagazinePublisher() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazinePublisher();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                magazinePublisherResult = result;
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * currentPage is set before loading because each load callback compares it with its own page.
     * That lets a callback drop a result that arrives after the user has switched lists. Positions
     * other than 0 and 1 do nothing.
     */
    private void onTabSelected() {
        if (fragmentType == ContentType.BOOK.getIntValue()) {
            switch (spinner.getSelectedItemPosition()) {
                case 0:
                    currentPage = 0;
                    loadBookAuthor();
                    break;
                case 1:
                    currentPage = 1;
                    loadBookPublisher();
                    break;
            }
        } else {
            switch (spinner.getSelectedItemPosition()) {
                case 0:
                    currentPage = 0;
                    loadMagazineTitle();
                    break;
                case 1:
                    currentPage = 1;
                    loadMagazinePublisher();
                    break;
            }
        }
    }

    /**
     * When loaded is set, the call is a refresh: the cache is skipped, no progress is shown, and
     * the response replaces items in the existing list. Otherwise a cached result is shown at once
     * with no request, and without a cache the progress bar appears unless paused is set.
     */
    private void loadBookAuthor() {
        if (!loaded) {
            if (bookAuthorResult != null) {
                showWidgets(bookAuthorResult.getResult().getSubListSubwidgets());
                return;
            }
            if (!paused) {
                initProgressDialog();
            }
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseBookAuthor();

        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                // Hidden before the loaded check, so refresh responses clear it too.
                progressBar.setVisibility(View.GONE);

                if (!loaded) {
                    // Stored even when not shown, so the next switch back to authors is served
                    // from the cache.
                    bookAuthorResult = result;

                    // A response that comes in while paused clears paused. It is shown only if
                    // this is still a book page with authors selected, and it skips the prefetch.
                    if (paused) {
                        paused = false;
                        if (fragmentType == ContentType.BOOK.getIntValue() &&
                                currentPage == 0) {
                            showWidgets(result.getResult().getSubListSubwidgets());
                        }
                    } else if (currentPage == 0) {
                        // Example: the user picks authors (currentPage 0), then publishers
                        // (currentPage 1), before this response arrives. currentPage is now 1, so
                        // the author list is cached but not shown.
                        showWidgets(result.getResult().getSubListSubwidgets());
                        // Prefetch the other browse lists once, after the first list is shown
                        if (!ready) {
                            loadData();
                            ready = true;
                        }
                    }
                } else {
                    // Refresh path: the existing list fragment updates in place, then loaded is
                    // cleared so later loads use the cache again.
                    items = result.getResult().getSubListSubwidgets();
                    listFragment.updateWidgets(items);
                    loaded = false;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Nothing is cached on failure, so the next selection of this page sends a new
                // request.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), spiceException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as loadBookAuthor for page 1, but its response is not stored; bookPublisherResult
     * is filled only by fetchBookPublisher. Without that prefetch, each switch to publishers sends
     * a request. It does not call loadData.
     */
    private void loadBookPublisher() {
        if (!loaded) {
            if (bookPublisherResult != null) {
                showWidgets(bookPublisherResult.getResult().getSubListSubwidgets());
                return;
            }
            if (!paused) {
                initProgressDialog();
            }
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBrowseBookPublisher();

        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                if (!loaded) {
                    // Unlike loadBookAuthor, the bar is hidden only on the first-load path.
                    progressBar.setVisibility(View.GONE);

                    if (paused) {
                        paused = false;
                        // Shown only if the book page still has publishers (currentPage 1)
                        // selected.
                        if (fragmentType == ContentType.BOOK.getIntValue() &&
                                currentPage == 1) {
                            showWidgets(result.getResult().getSubListSubwidgets());
                        }
                    } else if (currentPage == 1) {
                        showWidgets(result.getResult().getSubListSubwidgets());
                    }
                } else {
                    items = result.getResult().getSubListSubwidgets();
                    listFragment.updateWidgets(items);
                    loaded = false;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), spiceException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as loadBookAuthor for the magazine title list on page 0. It caches its response
     * but does not call loadData.
     */
    private void loadMagazineTitle() {
        if (!loaded) {
            if (magazineTitleResult != null) {
                showWidgets(magazineTitleResult.getResult().getSubListSubwidgets());
                return;
            }
            if (!paused) {
                initProgressDialog();
            }
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazineTitle();

        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                if (!loaded) {
                    progressBar.setVisibility(View.GONE);
                    magazineTitleResult = result;

                    if (paused) {
                        paused = false;
                        // Checks for the magazine type and page 0 before showing a response that
                        // came in while paused.
                        if (fragmentType == ContentType.MAGAZINE.getIntValue() &&
                                currentPage == 0) {
                            showWidgets(result.getResult().getSubListSubwidgets());
                        }
                    } else if (currentPage == 0) {
                        showWidgets(result.getResult().getSubListSubwidgets());
                    }
                } else {
                    items = result.getResult().getSubListSubwidgets();
                    listFragment.updateWidgets(items);
                    loaded = false;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), spiceException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow for the magazine publisher list on page 1, caching its response as
     * loadMagazineTitle does.
     */
    private void loadMagazinePublisher() {
        if (!loaded) {
            if (magazinePublisherResult != null) {
                showWidgets(magazinePublisherResult.getResult().getSubListSubwidgets());
                return;
            }
            if (!paused) {
                initProgressDialog();
            }
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazinePublisher();

        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                if (!loaded) {
                    progressBar.setVisibility(View.GONE);
                    magazinePublisherResult = result;

                    if (paused) {
                        paused = false;
                        if (fragmentType == ContentType.MAGAZINE.getIntValue() &&
                                currentPage == 1) {
                            showWidgets(result.getResult().getSubListSubwidgets());
                        }
                    } else if (currentPage == 1) {
                        showWidgets(result.getResult().getSubListSubwidgets());
                    }
                } else {
                    items = result.getResult().getSubListSubwidgets();
                    listFragment.updateWidgets(items);
                    loaded = false;
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), spiceException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first call creates the WidgetListFragment with the current page and places it in the
     * container of the inflated layout. Later calls hand the new list and page to that same child,
     * so every spinner switch reuses one list fragment.
     */
    private void showWidgets(List<WidgetInfo> items) {
        ContentListFragment.this.items = items;
        if (listFragment == null) {
            listFragment =
                    new WidgetListFragment(items, fragmentType, currentPage,
                            widgetListener);
            // The child fragment manager ties the list to this fragment's lifecycle. replace
            // removes anything already in the container.
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (fragmentType == ContentType.BOOK.getIntValue()) {
                transaction.replace(R.id.book_list_container, listFragment);
            } else {
                transaction.replace(R.id.magazine_list_container, listFragment);
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        } else {
            listFragment.setWidgets(items, fragmentType, currentPage);
        }
    }
}
