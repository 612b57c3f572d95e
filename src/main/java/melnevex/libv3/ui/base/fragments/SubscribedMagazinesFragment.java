/*
 * Shows the signed-in account's magazine subscriptions, each with its remaining issue count and a
 * switch the user can flip. Switch state lives in a SharedPreferences file chosen by the account's
 * numeric id, keyed by magazine name, and restoreSubscriptions copies it onto each item's selected
 * flag. onStart first redraws from the current list; then, when online, it fetches the list
 * through the injected SpiceManager and replaces magazines with the server's items. Unregistered
 * sessions only see the login-required text.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.DateFormatter;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.subscription.model.MagazineSubscription;
import melnevex.libv3.service.subscription.model.SubscriptionResponse;

public class SubscribedMagazinesFragment extends AnalyticsFragment {

    private View rootView;
    private FrameLayout container;
    private ListView magazineList;

    /**
     * Starts empty and is replaced wholesale on a successful load. The adapter reads this field on
     * each call, so the new list shows after notifyDataSetChanged.
     */
    private List<MagazineSubscription> magazines = new ArrayList<>();
    private ArrayAdapter<MagazineSubscription> adapter;
    private ProgressBar loadingBar;

    /**
     * Supplied by the caller and neither started nor stopped here, so its lifecycle is left to the
     * caller.
     */
    private SpiceManager spiceManager;

    public SubscribedMagazinesFragment(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "subscribed-magazines";
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once per instance; later calls return the cached wrapper.
        if (this.container == null) {
            rootView = inflater.inflate(R.layout.subscribedMagazinesLayout, container, false);
        } else {
            return this.container;
        }

        loadingBar = (ProgressBar) rootView.findViewById(R.id.subscriptionLoadingBar);

        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container = new FrameLayout(getActivity());
        this.container.setLayoutParams(_params);
        rootView.setLayoutParams(_params);

        bindViews(rootView);
        this.container.addView(rootView);

        return this.container;

    }

    private void bindViews(final View rootView) {
        magazineList = (ListView) rootView.findViewById(R.id.magazineList);
        // getView and getCount read the magazines field, not the list passed here, which is why
        // reassigning the field in onSubscriptionsLoaded shows up on refresh.
        adapter = new ArrayAdapter<MagazineSubscription>(getActivity(), 0, magazines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final MagazineSubscription magazine = magazines.get(position);

                // Recycled rows keep their old contents; the name, count and switch are rewritten
                // below.
                if (convertView == null) {
                    LayoutInflater inflater =
                            (LayoutInflater) getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.subscribedMagazineItem, null, true);
                }


                TextView magazineName = (TextView) convertView.findViewById(R.id.magazineName);
                TextView remainingIssue = (TextView) convertView.findViewById(R.id.remainingIssue);

                Switch subscribedSwitch = (Switch) convertView.findViewById(R.id.subscribedSwitch);

                magazineName.setText(magazine.getMagazineName());
                // Concatenating with an empty string hands setText text, so the count is never
                // taken as a resource id.
                remainingIssue.setText("" + magazine.getRemainingIssueCount());

                // The old listener is cleared first. Otherwise setChecked on a recycled row would
                // fire it and write a preference for the magazine the row showed before.
                subscribedSwitch.setOnCheckedChangeListener(null);
                // The switch state is the selection stored in this account's preferences.
                subscribedSwitch.setChecked(DateFormatter.getPreferences(getActivity(), UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId() + "").contains(magazine.getMagazineName()));
                subscribedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences pref = DateFormatter.getPreferences(getActivity(), UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId() + "");
                        // Unchecking deletes the magazine's key, and checking stores the current
                        // time under it. Restoring only tests whether the key is present, so the
                        // stored time never affects the switch.
                        if (!isChecked) {
                            pref.edit().remove(magazine.getMagazineName()).apply();
                            magazine.setSelected(false);
                        } else {
                            pref.edit().putLong(magazine.getMagazineName(), System.currentTimeMillis()).apply();
                            magazine.setSelected(true);

                        }
                    }
                });

                return convertView;
            }

            @Override
            public int getCount() {
                return magazines.size();
            }

        };

        magazineList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendGoogleAnalytics();
        loadSubscriptions();
    }

    private void loadSubscriptions() {
        // An unregistered session never reaches the token lookups below, which need an account.
        if (UserManager.getInstance().getSession().isRegistered()) {
            // Shows the current list with its saved choices straight away, whether or not a
            // network result follows.
            restoreSubscriptions();
            adapter.notifyDataSetChanged();
            // Offline, the existing list stays on screen and only a toast appears.
            if (Utils.isNetworkConnected(MelnevexConfig.getInstance().getContext())) {
                loadingBar.setVisibility(View.VISIBLE);
                SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                        .requestSubscriptionList(UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId(),
                                StorageManager.folderName,
                                UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
                spiceManager.execute(request, new RequestListener() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(Object response) {
                        // The listener is untyped, so the response is cast, and the request must
                        // yield a SubscriptionResponse.
                        onSubscriptionsLoaded((SubscriptionResponse) response);
                    }

                    private void onSubscriptionsLoaded(SubscriptionResponse response) {
                        loadingBar.setVisibility(View.GONE);

                        magazines = response.getData().getItems();
                        // Items from the server carry no saved choices, so they are restored from
                        // preferences before the redraw.
                        restoreSubscriptions();
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            //must login
            ((TextView) rootView.findViewById(R.id.loginRequiredText)).setVisibility(View.VISIBLE);
        }
    }

    private void restoreSubscriptions() {
        // Reads the same per-account preferences file that the switches write to.
        SharedPreferences pref = DateFormatter.getPreferences(getActivity(), UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId() + "");
        for (MagazineSubscription m : magazines) {
            m.setSelected(pref.contains(m.getMagazineName()));
        }
    }

}
