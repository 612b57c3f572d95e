/*
 * Runs a keyword search that combines the shop catalogue with the signed-in user's own library and
 * shows the merged list in a child fragment. A search goes through performSearch, then searchShop,
 * which sends a RoboSpice shop request for the chosen content type and fills mResults. Next,
 * showSearchResults calls queryResults, which builds the final list on a background job: a library
 * section from the local database, then a store section from mResults. The result is shown in
 * ContentListFragment, or in EmptyResultFragment when nothing matched. The fields keyword,
 * contentType, mResults and the two section flags are shared by these steps, and the spice
 * managers must be started (onStart) before a request runs. Recent keywords are kept as a JSON
 * array in shared preferences, capped at 20, and fed back into the auto-complete adapter.
 */
package melnevex.libv3.ui.listing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.WidgetRequests;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;
import melnevex.libv3.callback.IntListener;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.autocomplete.AutoCompleteAdapter;
import melnevex.libv3.ui.shopitem.LibraryItem;
import melnevex.libv3.ui.shopitem.SearchShopItem;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.lib.analytic.MultiAnalyticsTracker;
import melnevex.libv3.utilities.SamplePlayer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Search keyword functionality
 */
public class SearchFragment extends AnalyticsHostActivity {

    public static final String KEY_INTENT_EXTRA_AUDIOBOOK_INFO =
            "key_intent_put_extra_obaudiobookinfo";
    public static final String KEY_AUDIO = "key_audio";
    public static final String KEY_URL_TYPE_LINK = "key_url_type_link";
    public static final String KEY_URL_LINK = "key_urllink";

    /**
     * Runs the shop search request; it is started in onStart and asked to stop in onStop, so
     * searches are only sent while the fragment is started.
     */
    private SpiceManager spiceManager =
            new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected View rootView;
    private Spinner contentTypeSpinner;
    /**
     * Used until the spinner reports a selection; the spinner's entries map back to a ContentType,
     * with the All label mapping to NONE.
     */
    private ContentType contentType = ContentType.BOOK;
    /**
     * The last non-empty keyword accepted by searchShop; queryResults, ContentListFragment and
     * EmptyResultFragment all read this value, not the live input text.
     */
    private String keyword = "";
    private MessageDialogHelper progressDialog;
    public SharedPreferences preferences;
    ;
    private AutoCompleteTextView searchInput;
    private Fragment resultFragment;
    private String logTag = SearchFragment.class.getSimpleName();
    /**
     * Store hits from the latest shop request: cleared at the start of each searchShop, filled by
     * the success callback, then read by the background job in queryResults.
     */
    private List<ShopItem> mResults = new ArrayList<ShopItem>();
    private TextView resultCountView;
    /**
     * Record whether a header row was added for each section, so that updateResultCount can leave
     * header rows out of the count.
     */
    private boolean mHasLibraryResults = false;
    private boolean mHasShopResults = false;
    private AudioBookDetail libraryServiceHandle;

    /**
     * Started and stopped together with spiceManager in the lifecycle methods below.
     */
    private ErrorHandlingSpiceManager serviceBinder =
            new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private WidgetRequests userSessionInfo =
            UserManager.getInstance().getRestClient().getShelfService();

    private AudioBookInfo audioController;
    private MultiAnalyticsTracker analyticsHelper;
    private int selectedIndex = -1;

    //saveRecentSearch
    final String PREFERENCES_NAME = "SamplePreferences";
    /**
     * Key under which the recent-search history is stored as the string form of a JSON array.
     */
    final String PREF_KEY_RECENT_SEARCH = "TextSearchRecent";
    final String PREF_KEY_REMEMBER_SEARCH = "RememberTextSearch";

    /**
     * The text that saveRecentSearch stores; it is set from the input just before each save.
     */
    private String searchText = "";

    @Override
    public void onStart() {
        // Both managers must be started here, before performSearch can execute a request through
        // spiceManager.
        spiceManager.start(getActivity());
        serviceBinder.start(getActivity());

        getTracker().setScreen("Screen - Search");
        super.onStart();
    }


    @Override
    public void onStop() {

        // Stops any sample playback before the request managers stop, so audio does not keep
        // playing after the screen leaves.
        stopAudio();

        serviceBinder.shouldStop();

        spiceManager.shouldStop();

        super.onStop();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The close and cancel buttons of the loading dialog only hide it; a request still in
            // flight keeps running and can show results later.
            if (v.getId() == R.id.btn_progress_close ||
                    v.getId() == R.id.btn_progress_cancel) {
                progressDialog.hide();
            } else if (v.getId() == R.id.spinner_search_type) {
            } else if (v.getId() == R.id.btn_clear_search) {
                // if result fragment already exist
                if (resultFragment != null)
                    getChildFragmentManager()
                            .beginTransaction()
                            .remove(resultFragment)
                            .commit();
                // Clearing the text and hiding the count puts the screen back to its state before
                // the search, once the result fragment has been removed.
                searchInput.setText("");
                hideResultCount();
            } else if (v.getId() == R.id.btn_close_search) {
                // Any exception while hiding the keyboard, for example when the activity is gone,
                // is swallowed so that closing still goes ahead.
                try {
                    ((InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            searchInput.getWindowToken(),
                            0);
                } catch (Exception e) {
                }
                // Pops the child back stack and hands control back to the host through
                // showHostFragment.
                getChildFragmentManager().popBackStack();
                showHostFragment(getActivity());

            } else if (v.getId() == R.id.img_search) {
                performSearch();
            }
        }
    };
    /**
     * Given to ContentListFragment so it can report a new list size; updateResultCount then
     * removes the section header rows from that size.
     */
    private IntListener resultCountListener = new IntListener() {

        @Override
        public void onIntValue(final int size) {

            updateResultCount(size);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // The view is inflated and wired only once per fragment instance; later calls return the
        // cached view, so setupViews never runs twice.
        if (rootView == null) {
            rootView =
                    inflater.inflate(R.layout.fragment_search,
                            container,
                            false);
            // An empty click listener makes the root clickable, so taps are consumed here and do
            // not fall through to views beneath the search screen.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            this.setupViews();

            return rootView;
        }

        return rootView;
    }

    private void setupViews() {

        // Locks the screen to portrait unless the app config allows rotation.
        if (!AppConfig.rotationEnabled) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        contentTypeSpinner =
                (Spinner) rootView.findViewById(R.id.spinner_search_type);
        ((Button) rootView.findViewById(R.id.btn_clear_search))
                .setOnClickListener(clickListener);
        ((Button) rootView.findViewById(R.id.btn_close_search))
                .setOnClickListener(clickListener);
        resultCountView =
                (TextView) rootView.findViewById(R.id.txt_result_count);
        ImageView searchButton =
                (ImageView) rootView.findViewById(R.id.img_search);
        searchButton.setOnClickListener(clickListener);

        // Must be assigned before setupSuggestions runs further down, because getRecentSearches
        // reads this preferences object.
        preferences = getActivity().getSharedPreferences("SamplePreferences",
                Context.MODE_PRIVATE);
        searchInput =
                (AutoCompleteTextView) rootView.findViewById(R.id.edt_search);
        searchInput.setCursorVisible(true);
        // A hardware Enter key press runs the search directly and consumes the event; other keys
        // are passed on.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        // The keyboard's search action stores the text, refreshes the suggestions, then clicks the
        // search icon, which runs performSearch and saves the keyword again.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchText = searchInput.getText().toString();
                    setupSuggestions(searchInput);
                    searchButton.performClick();

                    return true;
                }
                return false;
            }
        });
        // Fills the drop-down with stored history as soon as the view is built.
        setupSuggestions(searchInput);

        setupContentTypeSpinner();
        // The dialog must exist before any search, because searchShop and queryResults show it
        // without a null check.
        initProgressDialog();
    }

    /**
     * Builds the spinner from the enabled feature flags, with All always first. A selection is
     * mapped back by comparing label text rather than position, because positions shift with the
     * flags. For example, with only featureFlagH and featureFlagJ on, the list is [All, Magazine,
     * Audio], and position 2 gives AUDIO.
     */
    private void setupContentTypeSpinner() {

        final ArrayList<String> spinnerList = new ArrayList<>();
        Resources resources = getResources();
        final String labelBook = resources.getString(R.string.search_type_book);
        final String labelMagazine = resources.getString(R.string.search_type_magazine);
        final String labelAudio = resources.getString(R.string.search_type_audio);
        final String labelDisney = resources.getString(R.string.search_type_disney_book);
        final String labelAll = resources.getString(R.string.search_type_all);
        final String labelSkill = resources.getString(R.string.search_type_skilllane);
        spinnerList.add(labelAll);
        if (FragmentTabs.featureFlagG) {
            spinnerList.add(labelBook);
        }
        if (FragmentTabs.featureFlagH) {
            spinnerList.add(labelMagazine);
        }
        if (FragmentTabs.featureFlagJ) {
            spinnerList.add(labelAudio);
        }
        if (FragmentTabs.featureFlagK) {
            spinnerList.add(labelDisney);
        }
        if (FragmentTabs.skillLaneEnabled) {
            spinnerList.add(labelSkill);
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                R.layout.item_search_type,
                spinnerList);

        adapter.setDropDownViewResource(R.layout.item_search_type_dropdown);
        contentTypeSpinner.setAdapter(adapter);
        contentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // If two labels have the same text, the first matching branch wins.
                if (TextUtils.equals(spinnerList.get(position), labelAll)) {
                    contentType = ContentType.NONE;
                } else if (TextUtils.equals(spinnerList.get(position), labelBook)) {
                    contentType = ContentType.BOOK;
                } else if (TextUtils.equals(spinnerList.get(position), labelMagazine)) {
                    contentType = ContentType.MAGAZINE;
                } else if (TextUtils.equals(spinnerList.get(position), labelAudio)) {
                    contentType = ContentType.AUDIO;
                } else if (TextUtils.equals(spinnerList.get(position), labelDisney)) {
                    contentType = ContentType.DISNEYBOOK;
                } else if (TextUtils.equals(spinnerList.get(position), labelSkill)) {
                    contentType = ContentType.SKILLLANE;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Creates the dialog only once per fragment, even if called again.
     */
    private void initProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new MessageDialogHelper(getActivity());
        }
    }

    /**
     * searchShop sends the store request from the current input. The same text is then written to
     * history and the suggestion adapter is rebuilt, so the new keyword appears at once.
     */
    public void performSearch() {

        searchShop(searchInput.getText().toString());

        searchText = searchInput.getText().toString();
        saveRecentSearch();
        setupSuggestions(searchInput);

    }

    /**
     * Produces the combined list for key and passes it to callback. An unregistered session skips
     * the database and the background job and receives only the store hits, without headers, while
     * the section flags keep their earlier values.
     */
    private void queryResults(final String key, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<ShopItem>> callback) {

        if (!UserManager.getInstance().getSession().isRegistered()) {
            callback.onResult(mResults);
            return;
        }

        // Shown again for the library lookup and hidden once the background job finishes.
        progressDialog.show(false, getString(R.string.loading));

        new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<List<ShopItem>>().doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<List<ShopItem>>() {
            @Override
            public List<ShopItem> doAsync() {

                // Runs off the main thread, so the database query below does not block the UI.
                return buildResults();
            }

            public List<ShopItem> buildResults() {

                List<ShopItem> finalResults = new ArrayList<ShopItem>();

                List<ShopItem> libraryResults = new ArrayList<ShopItem>();
                List<UserLibraryInfo> infos = new ArrayList<>();

                // The library database is opened per user id, so only the signed-in account's
                // items are searched.
                OrmUserLibraryDatabaseManager db =
                        OrmUserLibraryDatabaseManager.getInstance(getActivity(),
                                UserManager.getInstance()
                                        .getSession()
                                        .getAccount()
                                        .getUserId());
                // Search library
                infos.addAll(db.searchLibraryInfoByName(key, contentType, ApplicationSetting.isEnableParentalControl(getActivity())));
                // When the library has matches, a Library header row goes first, followed by one
                // LibraryItem for each match, and the flag is set so that the header is left out
                // of the count.
                if (!org.springframework.util.CollectionUtils.isEmpty(infos)) {
                    libraryResults.add(0, SearchShopItem.titleOnly("Library"));
                    for (UserLibraryInfo libraryInfo : db.searchLibraryInfoByName(key, contentType, ApplicationSetting.isEnableParentalControl(getActivity()))) {
                        libraryResults.add(new LibraryItem(libraryInfo));
                    }
                    finalResults.addAll(libraryResults);
                    mHasLibraryResults = true;
                } else {
                    mHasLibraryResults = false;
                }

                //Search store
                if (!org.springframework.util.CollectionUtils.isEmpty(mResults)) {
                    // A store header row comes before the shop hits, so the final order is library
                    // header, library items, store header, store items.
                    finalResults.add(SearchShopItem.titleOnly(getResources().getString(R.string.search_section_store)));
                    finalResults.addAll(mResults);
                    mHasShopResults = true;
                } else {
                    mHasShopResults = false;
                }

                return finalResults;
            }
        }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<ShopItem>>() {
            @Override
            public void onResult(List<ShopItem> shopItems) {

                // Hides the loading dialog before handing the merged list to the caller, which
                // decides between the list view and the empty view.
                progressDialog.hide();
                callback.onResult(shopItems);
            }
        }).create().start();
    }


    // Search from Store
    private void searchShop(String searchExp) {

        // An empty keyword only shows an inline error on the input; no request is sent and the
        // results shown stay the same.
        if (TextUtils.isEmpty(searchExp)) {
            searchInput.setError("Please enter keyword");
            return;
        } else {
            searchInput.setError(null);
        }

        keyword = searchExp;
        // Clearing first means that an offline or failed search shows library matches only, not
        // the store hits from the previous keyword.
        mResults.clear();

        // Offline, no request is sent and only library matches are shown.
        if (!AppConfig.isNetworkAvailable(getActivity())) {
            showSearchResults();
            return;
        }

        progressDialog.show(false, getString(R.string.loading));

        BaseMelnevexRequest request1;
        // Asks for the first page (offset 0, at most 50 items) for the chosen content type and
        // parental-control setting; the user id is joined to an empty string to make it a string
        // argument.
        request1 = AlacarteClientService.INSTANCE.getShopApi()
                .requestGetSearchShopInfoByType(
                        contentType,
                        ApplicationSetting.isEnableParentalControl(
                                getActivity()),
                        keyword, 0, 50, StorageManager.folderName,
                        "" + UserManager.getInstance()
                                .getSession()
                                .getAccount()
                                .getToken()
                                .getUserId());

        spiceManager.execute(request1,
                new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object o) {

                        // The response object is cast to SearchShopResult before it is read.
                        handleSearchResult((SearchShopResult) o);
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {

                        // On failure the dialog is hidden and library results are still shown,
                        // with mResults left empty.
                        progressDialog.hide();

                        showSearchResults();
                    }

                    public void handleSearchResult(SearchShopResult result) {

                        progressDialog.hide();
                        // A null result or an empty widget list leaves mResults empty; otherwise
                        // each widget is converted with toFeatureItemInfo and added in order.
                        if (result != null) {
                            if (!org.springframework.util.CollectionUtils.isEmpty(result.getData().getWidgets())) {
                                for (SearchShopWidgetInfo shopWidgetInfo : result.getData().getWidgets()) {
                                    mResults.add(shopWidgetInfo.toFeatureItemInfo());
                                }
                            }
                        }

                        // Show search results
                        showSearchResults();
                    }
                });
    }

    /**
     * The size given here includes section header rows, so one is removed for each section
     * present. For example, 3 library matches and 5 store hits make a list of 10; both flags are
     * set, so 8 is shown.
     */
    private void updateResultCount(int size) {

        if (mHasLibraryResults) {
            size--;
        }
        if (mHasShopResults) {
            size--;
        }
        resultCountView.setText(size + " " +
                getResources().getString(R.string.search_results));
        resultCountView.setVisibility(View.VISIBLE);
    }


    private void hideResultCount() {

        resultCountView.setText("");
        // INVISIBLE keeps the layout space of the count, so the views below it do not shift.
        resultCountView.setVisibility(View.INVISIBLE);
    }


    /**
     * Runs the merge for the current keyword. An empty merged list leads to showNoResults;
     * otherwise the result container is replaced with a new ContentListFragment.
     */
    private void showSearchResults() {

        queryResults(keyword, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<ShopItem>>() {
            @Override
            public void onResult(List<ShopItem> shopItems) {

                // Counts as empty both for null and for an empty list.
                if (org.springframework.util.CollectionUtils.isEmpty(shopItems)) {
                    showNoResults();
                } else {

                    updateResultCount(shopItems.size());
                    progressDialog.hide();
                    resultFragment =
                            ContentListFragment.newInstance(shopItems, contentType, keyword,
                                    resultCountListener);
                    FragmentTransaction fragmentTransaction =
                            getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.search_result_container,
                            resultFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    private void showNoResults() {

        hideResultCount();
        progressDialog.hide();

        // The empty view receives the keyword so that it can quote it in its message.
        resultFragment = EmptyResultFragment.newInstance(keyword);
        FragmentTransaction fragmentTransaction =
                getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.search_result_container, resultFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {

        return "search";
    }

    @Override
    protected void restoreCore() {

    }

    /**
     * Called by the analytics observable; SearchPage publishes OPEN_SEARCH when it starts, which
     * runs a search with whatever text is in the input.
     */
    @Override
    public void update(Observable o, Object arg) {

        if (arg instanceof AnalyticsEvent) {
            int actionType = ((AnalyticsEvent) arg).getType();
            // Only OPEN_SEARCH events start a search; other events are ignored.
            if (actionType == AnalyticsEvent.OPEN_SEARCH) {
                performSearch();
            }
        }
    }

    /**
     * set auto complete suggest with recent search
     */
    private void setupSuggestions(AutoCompleteTextView searchTextView) {

        //get value from preference
        ArrayList<String> recentTextSearched = new ArrayList<>();
        // History is reloaded from preferences on each call, and a new adapter is built each time,
        // so the drop-down reflects the latest save.
        recentTextSearched.addAll(getRecentSearches());
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), recentTextSearched);
        searchTextView.setAdapter(adapter);
    }

    /**
     * Moves the current searchText to the newest end of the history, then trims the history to 20
     * entries. For example, with 20 stored entries, an existing word is removed and appended
     * again, so 20 remain; a new word makes 21, and index 0, the oldest, is dropped.
     */
    public void saveRecentSearch() {

        //get value from preference
        List<String> recentTextSearched = new ArrayList<>();
        recentTextSearched.addAll(getRecentSearches());

        //remove old same word
        int searchIndex = -1;
        for (int i = 0; i < recentTextSearched.size(); i++) {
            if (recentTextSearched.get(i).equals(searchText)) {
                searchIndex = i;
                break;
            }
        }
        if (searchIndex != -1) {
            try {
                // Removing by int index removes the entry at that position, not a matching String.
                recentTextSearched.remove(searchIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //add new word
        recentTextSearched.add(searchText);
        while (recentTextSearched.size() > 20) {
            recentTextSearched.remove(0);
        }

        //save to preference
        SharedPreferences.Editor editor = preferences.edit();
        // Writes the list as JSON text and sets the remember flag; apply saves it without blocking
        // the caller.
        editor.putString(PREF_KEY_RECENT_SEARCH, "" + new JSONArray(recentTextSearched));
        editor.putBoolean(PREF_KEY_REMEMBER_SEARCH, true);
        editor.apply();
    }

    /**
     * Reads the stored history, oldest first. A missing key yields an empty string, which
     * JSONArray fails to parse, so the JSONException path returns an empty list.
     */
    public ArrayList<String> getRecentSearches() {

        ArrayList<String> searchText = new ArrayList<>();
        String json_data = preferences.getString(PREF_KEY_RECENT_SEARCH, "");
        JSONArray array = null;
        try {
            array = new JSONArray(json_data);

            // Reading stops after 20 entries; saving keeps only the newest 20, dropping the oldest
            // from the front, so the newest ones are always read back.
            for (int i = 0; i < array.length() && i != 20; i++) {

                // Each element is turned into its string form.
                String recentTextJSONObj = array.get(i).toString();
                searchText.add(recentTextJSONObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchText;
    }


    @Override
    public void onResume() {


        super.onResume();
    }

    /**
     * Clears the active-sample state and stops the shared sample player only if it is playing;
     * background music resumes only when resumeMusicAfterSearch is true.
     */
    public void stopAudio() {

        if (audioController != null) {
            audioController.setActiveSample(false);
        }

        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            // reset puts the shared MediaPlayer back to its idle state after stop.
            getMediaPlayer().reset();
            if (resumeMusicAfterSearch) {
                MusicService.PlayIfAvailable();
            }
        }
    }

    private MediaPlayer getMediaPlayer() {

        return SamplePlayer.getInstance().getMediaPlayer();
    }

    /**
     * Read only by stopAudio to decide whether MusicService.PlayIfAvailable is called after a
     * sample is stopped.
     */
    boolean resumeMusicAfterSearch = false;

    /**
     * Shows a no-result message for a keyword. The keyword travels in the arguments bundle so that
     * it is still there when the system recreates the fragment.
     */
    public static class EmptyResultFragment extends Fragment {
        private static final String KEY_TEXT_SEARCH = "TEXT_SEARCH";
        private String searchText;

        public static EmptyResultFragment newInstance(String searchText) {

            Bundle args = new Bundle();
            EmptyResultFragment comingSoonFragment = new EmptyResultFragment();
            args.putString(KEY_TEXT_SEARCH, searchText);
            comingSoonFragment.setArguments(args);
            return comingSoonFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Without arguments searchText stays null, and the message then shows the text null
            // between the quotes.
            if (getArguments() != null) {
                searchText = getArguments().getString(KEY_TEXT_SEARCH);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_search_no_result,
                    container,
                    false);
            TextView titleTextView =
                    (TextView) rootView.findViewById(R.id.txt_no_result);
            // The message text is followed by the keyword in double quotes.
            titleTextView.setText(getResources().getString(R.string.search_no_result_message) +
                    "\"" + searchText + "\"");

            return rootView;
        }
    }

}
