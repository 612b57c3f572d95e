/*
 * Shows SearchFragment inside a dialog with a search background and a close button. Each time the
 * dialog starts, it sends the screen view and publishes an OPEN_SEARCH event, to which
 * SearchFragment.update responds by running a search.
 */
package melnevex.libv3.ui.listing;

import android.view.View;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.ui.dialog.BaseDialogFragment;
import melnevex.libv3.R;

public class SearchPage
        extends BaseDialogFragment {

    private SearchFragment searchFragment;

    public SearchPage() {
        super(R.color.search_background, false);

        // The right button opens another SearchPage as a child dialog of this one.
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SearchPage searchPage = new SearchPage();
                searchPage.show(getChildFragmentManager(), "");
            }
        });

        setTitle("");
        setCloseButtonVisible(true);
    }


    @Override
    public void onStart() {
        super.onStart();

        sendGoogleAnalytics();
        AnalyticEvents.getInstance()
                .publish(new AnalyticsEvent(AnalyticsEvent.OPEN_SEARCH, null));
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "search";
    }

    @Override
    protected AnalyticsHostActivity getContentFragment() {
        // Created lazily once, so repeated calls return the same SearchFragment with its cached
        // view and results.
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }

        return searchFragment;
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable o, Object arg) {


    }
}
