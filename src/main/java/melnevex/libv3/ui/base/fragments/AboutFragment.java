/*
 * Builds the about screen: it inflates a layout once and fills in the app name from
 * StorageManager, the installed package's version and a title string. It also wires two rows that
 * each open the store URL resource through an ACTION_VIEW intent. The inflated layout is wrapped
 * in a full-size FrameLayout held in container, and later onCreateView calls return that same
 * wrapper instead of inflating again. onStart reports the screen through the analytics base class
 * each time the fragment starts.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.libv3.R;
import melnevex.libv3.utilities.AppResourceUtils;

public class AboutFragment extends AnalyticsFragment {

    private View rootView;
    private FrameLayout container;
    private TextView idText;
    private TextView versionText;

    private RelativeLayout rateLayout;
    private RelativeLayout feedbackLayout;

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "about";
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container doubles as the built-once flag: it stays null only until the first pass below
        // finishes, so the view tree and click listeners are set up a single time per fragment
        // instance.
        if (this.container == null) {
            rootView = inflater.inflate(R.layout.aboutLayout, container, false);
        } else {
            return this.container;
        }

        idText = (TextView) rootView.findViewById(R.id.aboutIdText);
        versionText = (TextView) rootView.findViewById(R.id.aboutVersionText);

        rateLayout = (RelativeLayout) rootView.findViewById(R.id.rateLayout);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feedbackLayout);

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppResourceUtils.getStringOrDefault(getActivity(), R.string.storeUrl)));

                startActivity(rateIntent);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Both rows build the same intent from R.string.storeUrl, so the feedback row
                // opens the same store page as the rate row.
                Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppResourceUtils.getStringOrDefault(getActivity(), R.string.storeUrl)));

                startActivity(feedbackIntent);
            }
        });

        FrameLayout.LayoutParams _eventParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        idText.setText(StorageManager.appName);
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // With versionName "2.1" and versionCode 15 this gives "2.1 (15)". If the package
            // lookup throws, version stays empty and the label shows nothing.
            version = pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(version);
        TextView appNameText = (TextView) rootView.findViewById(R.id.aboutAppNameText);
        appNameText.setText(R.string.aboutAppName);

        this.container = new FrameLayout(getActivity());
        this.container.setLayoutParams(_eventParams);

        // A clickable root consumes touches on its empty areas, so they are not passed on to views
        // lying behind this screen.
        rootView.setClickable(true);
        this.container.setLayoutParams(_eventParams);
        this.container.addView(rootView);

        return this.container;
    }

    @Override
    public void onStart() {
        // Runs on every start, so a screen hit is sent again each time the fragment comes back
        // into view.
        super.onStart();
        sendGoogleAnalytics();
        getTracker().setScreen("About");
    }
}
