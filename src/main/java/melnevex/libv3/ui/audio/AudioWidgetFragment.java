/*
 * Shows one of three audio widget lists, picked with a spinner: the author, publisher and narrator
 * widget paths, each fetched as a request for offset 0 and 100 items. Picking an entry sets
 * currentPage and calls that entry's load method. That method either shows the cached result for
 * the entry or runs a spice request, whose callback stores the result in the entry's own field and
 * shows it only if the spinner still points at that entry. showItems creates the child
 * BrowseListFragment on its first call and only updates it after that. loadingBar is set in
 * onCreateView, and every progress and callback path uses it, so the view must exist before any
 * load runs.
 */
package melnevex.libv3.ui.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.ui.fragment.BaseSpiceFragment;
import melnevex.libv3.utilities.SamplePlayer;

public class AudioWidgetFragment extends BaseSpiceFragment<AudioBookInfo> {

    /**
     * Child list fragment that shows the widgets; null until the first showItems call.
     */
    private BrowseListFragment listAdapter;
    protected ProgressBar loadingBar;
    /**
     * Cached response per spinner entry, indexed 0, 1 and 2 to match the spinner positions.
     */
    private ObAudioWidgetCoreRequestResult firstTabResult;
    private ObAudioWidgetCoreRequestResult secondTabResult;
    private ObAudioWidgetCoreRequestResult thirdTabResult;

    public AudioWidgetFragment(int fragmentType, TabCallbacks callbacks) {
        super(fragmentType, callbacks);
    }

    @Override
    protected void loadData() {

        initProgressDialog();

        SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request =  ObServiceContext.getInstance().
                requestAudioWidget(AppConfig.AUTHOR_WIDGET_PATH, 0, 100);

        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult vodRequestResult) {

                handleResult(vodRequestResult);
            }

            public void handleResult(ObAudioWidgetCoreRequestResult result) {

                loadingBar.setVisibility(View.GONE);

                if(!isValidResult(result)) return;

                firstTabResult = result;

                started = true;
            }
        });
    }

    protected void initProgressDialog() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated only once, so later calls return the same root with its spinner and
        // listener already in place.
        if(rootView == null){

            rootView = inflater.inflate(R.layout.fragment_audio_widget, container, false);

             // The order of these titles sets the spinner positions that onFilterChanged and the
             // callbacks' position checks rely on.
             titles = new String[]{getActivity().getResources().getString(R.string.audio_list_authorbook),
                    getActivity().getResources().getString(R.string.audio_list_groupbook),
                    getActivity().getResources().getString(R.string.audio_list_narrator)
            };

            loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading);

            spinner = (Spinner) rootView.findViewById(R.id.spinner_filter);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.progress_loading);

            ArrayAdapter<String> adapter
                    = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, titles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);

            // Android spinners also report their initial selection, so this also drives the first
            // list load once the spinner is laid out.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onFilterChanged();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return rootView;

        }
        return rootView;
    }

    private void onFilterChanged(){

        // currentPage is set before loading because showItems passes it to the child fragment.
        switch (spinner.getSelectedItemPosition()) {
            case 0:

                currentPage = 0;
                loadFirstTab();

                break;
            case 1:

                currentPage = 1;
                loadSecondTab();
                break;

            case 2:
                currentPage = 2;
                loadThirdTab();
                break;
        }

    }

    /**
     * While loaded is false, a cached result is shown at once and no request is made; otherwise
     * the progress bar is shown unless paused. When loaded is true, the cache and the progress bar
     * are both skipped and a fresh request always runs.
     */
    private void loadFirstTab(){

        if(!loaded){

            if(firstTabResult != null){
                showItems(firstTabResult.getResult().getWidgets());
                return;
            }

            if(!paused){
                initProgressDialog();
            }
        }

        SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request =  ObServiceContext.getInstance().
                requestAudioWidget(AppConfig.AUTHOR_WIDGET_PATH, 0, 100);

        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult vodRequestResult) {

                handleResult(vodRequestResult);
            }

            public void handleResult(ObAudioWidgetCoreRequestResult result) {

                loadingBar.setVisibility(View.GONE);

                // The result is cached whenever it is valid, even if another entry is selected by
                // now.
                if(!isValidResult(result)) return;

                firstTabResult = result;

                started = true;

                // Guards against a late response: if the user picks entry 0 and then entry 1
                // before entry 0's reply arrives, that reply is cached but does not replace entry
                // 1's list.
                if(spinner.getSelectedItemPosition() != 0) return;

                showItems(result.getResult().getWidgets());
            }
        });
    }

    /**
     * Same flow as loadFirstTab, but for the publisher path, secondTabResult and spinner position
     * 1.
     */
    private void loadSecondTab(){

        if(!loaded){

            if(secondTabResult != null){
                showItems(secondTabResult.getResult().getWidgets());
                return;
            }

            if(!paused){
                initProgressDialog();
            }
        }

        SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request =  ObServiceContext.getInstance().
                requestAudioWidget(AppConfig.PUBLISHER_WIDGET_PATH, 0, 100);

        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult vodRequestResult) {

                handleResult(vodRequestResult);
            }

            public void handleResult(ObAudioWidgetCoreRequestResult result) {

                loadingBar.setVisibility(View.GONE);

                if(!isValidResult(result)) return;

                secondTabResult = result;

                started = true;

                if(spinner.getSelectedItemPosition() != 1) return;

                showItems(result.getResult().getWidgets());
            }
        });
    }

    /**
     * Same flow as loadFirstTab, but for the narrator path, thirdTabResult and spinner position 2.
     */
    private void loadThirdTab(){

        if(!loaded){

            if(thirdTabResult != null){
                showItems(thirdTabResult.getResult().getWidgets());
                return;
            }

            if(!paused){
                initProgressDialog();
            }
        }

        SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> request =  ObServiceContext.getInstance().
                requestAudioWidget(AppConfig.NARRATOR_WIDGET_PATH, 0, 100);

        spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult vodRequestResult) {

                handleResult(vodRequestResult);
            }

            public void handleResult(ObAudioWidgetCoreRequestResult result) {

                loadingBar.setVisibility(View.GONE);

                if(!isValidResult(result)) return;

                thirdTabResult = result;

                started = true;

                if(spinner.getSelectedItemPosition() != 2) return;

                showItems(result.getResult().getWidgets());
            }
        });
    }


    private void showItems(List<AudioBookInfo> items){

        // Keeps the shown list in the base class's items field as well as passing it to the child.
        this.items = items;

        if(listAdapter == null){

            listAdapter = new BrowseListFragment(items, fragmentType, currentPage, widgetListener);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Replacing whatever is in fragment_container keeps a single list fragment there.
            ft.replace(R.id.fragment_container, listAdapter);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();

        } else {

            listAdapter.updateItems(items, fragmentType, currentPage);
        }
    }

    /**
     * Returns false when the response has no result, when the widget list is null, or when reading
     * either throws, which includes a null response. An empty list counts as valid and is shown.
     */
    private boolean isValidResult(ObAudioWidgetCoreRequestResult result){

        List<AudioBookInfo> books = null;

        try{

            if(result.getResult() == null) return false;

            books = result.getResult().getWidgets();

        } catch (Exception ex){

            return false;
        }

        if(books == null) return false;

        return true;
    }


    @Override
    protected void onWidgetAdded(int position, int y, WidgetInfo domain, int fragType) {

    }

    @Override
    protected void onWidgetRemoved(int position, int y, WidgetInfo domain, int fragType) {

    }

    /**
     * Stops the sample player only when the child fragment reports that it dismissed its widget,
     * and returns true only in that case; with no child yet it returns false.
     */
    public boolean stopPlayback() {

        if (listAdapter != null && listAdapter.dismissWidget()) {

            SamplePlayer.getInstance().stop();

            return true;
        }
        return false;
    }

    /**
     * Only asks the child to refresh its widget; unlike stopPlayback, it makes no player call.
     */
    public void pausePlayback(){

        if (listAdapter != null)
            listAdapter.refreshWidget();
    }
}
