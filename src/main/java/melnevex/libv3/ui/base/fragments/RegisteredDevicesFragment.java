/*
 * Lists the devices registered to an account and lets the user unregister any device whose id
 * differs from StorageManager.appName. The account is either the shared UserManager session or,
 * after setUser, a caller-supplied token for which onStart builds a separate Session and hands it
 * to the AuthServiceManager. onStart fetches the list through a spice request and showItems turns
 * it into an ArrayAdapter. Each trash tap asks for confirmation, removes the row at once and sends
 * an unregister request; a failure restores the row, and a success sets changed, which onDismiss
 * reports to the DismissListener.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Observable;

import com.appconfig.AppConfig;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.i.user.ItemListResponse;
import app.evtetix.api.AuthorizedDevice;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.service.session.AuthServiceManager;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.lib.v3.utils.Utils;

/**
 * The RegisteredDevicesFragment is to list the devices that is registered by given account/user. The given account/user is
 * allowed to remove the registered devices.
 */
public class RegisteredDevicesFragment extends AnalyticsFragment {
    private View rootView;
    private FrameLayout container;
    private ListView deviceList;
    private ProgressBar loadingBar;
    private TextView emptyText;

    /**
     * Owns the spice service connection. It is started in onStart and stopped in onStop, and both
     * the list and unregister requests are executed through it.
     */
    private AuthServiceManager spiceManager = new AuthServiceManager();

    /**
     * Same list object the adapter displays; the unregister failure path adds a device back into
     * it.
     */
    private List<AuthorizedDevice> devices;

    /**
     * Static, so it is shared by every instance: the value from the latest newInstance call
     * decides the header for any fragment whose views are bound afterwards.
     */
    static private boolean showHeader;
    private ImageView closeButton;
    private TextView listLabel;

    private AuthToken user;
    /**
     * True once setUser has been called. It switches loading, unregistering and the registration
     * check in onStart from the shared session to the given token.
     */
    private boolean hasPreset;

    /**
     * Takes effect at the next onStart. The token is stored by reference, and onStart later
     * changes its user id and expiry, so the caller's object is altered too.
     */
    public void setUser(AuthToken user) {
        this.hasPreset = true;
        this.user = user;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private DismissListener dismissListener;

    /**
     * Set to true only by a successful unregister and never cleared, so it means at least one
     * device was removed while this instance was alive.
     */
    private boolean changed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null container means the view tree was already built; the same wrapper is returned
        // so bindViews and its listeners run only once.
        if (this.container == null) {
            rootView = inflater.inflate(R.layout.registeredDevicesLayout, container, false);
        } else {
            return this.container;
        }
        FrameLayout.LayoutParams _eventParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.container = new FrameLayout(getActivity());
        this.container.setLayoutParams(_eventParams);

        rootView.setClickable(true);
        bindViews(rootView);
        this.container.addView(rootView);
        return this.container;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // AppConfig.useFragmentTheme picks between a fixed dialog style and the fragment's own
        // theme. In the themed case the title bar is removed, which has to be requested before any
        // content is set on the window.
        if (!AppConfig.useFragmentTheme) {
            dialog = new Dialog(getActivity(), R.style.registeredDevicesDialog);
        } else {
            dialog = new Dialog(getActivity(), getTheme());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // The animation style is applied in both branches.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        sendGoogleAnalytics();
        spiceManager.start(getActivity());

        // Without a preset token the shared session must be registered; otherwise the spinner is
        // hidden, no request is made and the list stays empty.
        if (!hasPreset && !UserManager.getInstance().getSession().isRegistered()) {
            loadingBar.setVisibility(View.GONE);
            return;
        }

        // Offline, only a toast appears: no request is made and the loading bar is left as the
        // layout set it.
        if (!Utils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            Session<ApiClient> session = UserManager.getInstance().getSession();
            // For a preset token a standalone Session is assembled from a UserSession named
            // "ManageUser", the token and the rest client returned by createCopy, with the token's
            // expiry updated and set on the user session. That session, not the shared one, is
            // then handed to spiceManager.
            if (hasPreset) {
                this.user.setUserId(-2);
                UserSession userSession = new UserSession("ManageUser");
                session = new Session<>(userSession, this.user);
                session.setData(UserManager.getInstance().getRestClient().createCopy());
                this.user.updateExpiry();
                userSession.setToken(this.user);
            }
            spiceManager.setSession(session);
            loadDevices(new RequestCallback<ItemListResponse>() {
                @Override
                public void onRequestSuccess(ItemListResponse result) {
                    showItems(result);
                }

                @Override
                public void onRequestFail(ServiceError error) {
                    loadingBar.setVisibility(View.GONE);
                    // The toast needs text, so with no error or no message the failure only hides
                    // the spinner.
                    if (error != null && error.toString() != null) {
                        DialogUtils.showToast(getActivity(), error.toString(), Toast.LENGTH_LONG);
                    }
                }

                public void showItems(ItemListResponse response) {
                    // A null or empty list shows the empty text. The adapter is still set, and its
                    // getCount returns 0 for a null list.
                    if (response.getData().getList() == null || response.getData().getList().size() == 0) {
                        loadingBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    deviceList.setAdapter(createAdapter(response.getData().getList()));
                    loadingBar.setVisibility(View.GONE);
                    listLabel.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * There are two possible visual presentation of this dialog (and dialog content).<br/>
     * <ul><li>with the header panel that tells user he is in registered devices screen</li>
     * <li>without the header panel</li></ul>
     */
    public static RegisteredDevicesFragment newInstance(boolean hasHeader) {
        // Writes the shared static showHeader, not an argument of the new fragment, so the flag
        // must be set before that fragment binds its views.
        showHeader = hasHeader;
        return new RegisteredDevicesFragment();
    }

    private void loadDevices(RequestCallback<ItemListResponse> callback) {

        // Uses the shared session's token unless a preset token exists. The request carries that
        // token, its numeric id and StorageManager.folderName, and its result goes to the given
        // callback.
        AuthToken _auth = UserManager.getInstance().getSession().getAccount().getToken();
        if (hasPreset) {
            _auth = user;
        }
        SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient()
                .getAccountService().createAuthorizedDevicesRequest(_auth, _auth.getMelnevexNumericId(), StorageManager.folderName);

        spiceManager.getSpiceManager().execute(request, callback);

    }

    @Override
    public void onStop() {
        // The spice manager is stopped before the superclass stop runs, the reverse of onStart,
        // where it is started after super.onStart.
        spiceManager.stop();
        super.onStop();
    }

    private void bindViews(View rootView) {

        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);

        // The header keeps whatever visibility the layout gives it unless showHeader is set; this
        // code only ever makes it visible, never hides it.
        if (showHeader)
            headerLayout.setVisibility(View.VISIBLE);

        deviceList = (ListView) rootView.findViewById(R.id.deviceList);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.deviceLoadingBar);
        listLabel = (TextView) rootView.findViewById(R.id.listLabel);
        closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisteredDevicesFragment.this.dismiss();
            }
        });
    }

    private ArrayAdapter<AuthorizedDevice> createAdapter(final List<AuthorizedDevice> items) {

        // Keeps a reference to the same list so that unregisterDevice's failure path can put a
        // removed device back.
        devices = items;
        // Resource id 0 is passed because getView inflates registeredDeviceItem itself. getCount,
        // getItem and getView all read the captured items list instead of the adapter's internal
        // storage, which stays empty.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), 0) {

            public AuthorizedDevice getDevice(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return getDevice(position);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Rows are recycled: a row view is inflated only when there is none to reuse, and
                // every text, visibility and listener below is reset for the current device.
                if (convertView == null) {
                    LayoutInflater inflater =
                            (LayoutInflater) getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.registeredDeviceItem, null);
                }

                final AuthorizedDevice device = getDevice(position);

                TextView title = (TextView) convertView.findViewById(R.id.deviceTitle);
                TextView view = (TextView) convertView.findViewById(R.id.deviceView);
                TextView type = (TextView) convertView.findViewById(R.id.deviceType);
                TextView IDType = (TextView) convertView.findViewById(R.id.deviceIdText);

                // A missing name is shown as the literal text "null".
                if (device.getDeviceName() == null) {
                    title.setText("null");
                } else {
                    title.setText(device.getDeviceName());
                }
                // The view and type labels are always hidden in this list.
                view.setVisibility(View.INVISIBLE);
                type.setVisibility(View.INVISIBLE);
                IDType.setText(device.getDeviceId());

                final ImageView trashImage = (ImageView) convertView.findViewById(R.id.trashImage);

                Log.d("ID", "localID " + device.getDeviceId());
                Log.d("ID", "MatchineID " + StorageManager.appName);

                // The current device cannot be removed from its own list
                if (device.getDeviceId().equals(StorageManager.appName))
                    trashImage.setVisibility(View.GONE);
                else
                    trashImage.setVisibility(View.VISIBLE);


                // The listener is replaced on every bind, so a recycled row always confirms
                // removal of the device it currently shows.
                trashImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Resources resources = AppResourceUtils.resolveResources(getActivity());
                        DialogHelper.showAlertDialog(getActivity(),
                                true,
                                resources.getString(R.string.removeDeviceTitle),
                                resources.getString(R.string.removeDeviceMessage),
                                resources.getString(R.string.removeDeviceConfirm),
                                resources.getString(R.string.removeDeviceCancel),
                                true,
                                true,
                                new DialogHelper.PositiveClickListener() {
                                    @Override
                                    public void clickPositive() {
                                        // The row is removed locally before the server confirms; a
                                        // failed request puts it back and leaves changed unset.
                                        items.remove(device);
                                        // unregisterDevice only starts the request. The empty-text
                                        // check, the analytics log and the adapter refresh below
                                        // run at once, before the server answers.
                                        unregisterDevice(device);

                                        if (items.size() == 0)
                                            emptyText.setVisibility(View.VISIBLE);
                                        getTracker().logDeviceRemoved(device.getDeviceModel());
                                        notifyDataSetChanged();

                                    }

                                }, new DialogHelper.NegativeClickListener() {
                                    @Override
                                    public void clickNegative() {

                                    }
                                });
                    }
                });

                return convertView;
            }

        };

        deviceList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    }
                });

        return adapter;
    }


    /**
     * Builds an unregister request from the device's key and type, choosing the token the same way
     * as loadDevices.
     */
    private void unregisterDevice(final AuthorizedDevice device) {
        AuthToken _auth = UserManager.getInstance().getSession().getAccount().getToken();
        if (hasPreset) {
            _auth = user;
        }
        SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient()
                .getAccountService().requestUnregisterDevice(_auth, _auth.getMelnevexNumericId(),
                        device.getDeviceKey(),
                        device.getDeviceType(),
                        StorageManager.folderName);

        spiceManager.getSpiceManager().execute(request, new RequestCallback<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                handleRemoveResult(result);
            }

            @Override
            public void onRequestFail(ServiceError error) {
                // The row removed before the request is put back so the list matches the server.
                devices.add(device);
                // Re-adding appends the device at the end of the list rather than at its old
                // position. The list is then non-empty, so the empty text is hidden.
                emptyText.setVisibility(View.GONE);
                ((ArrayAdapter) deviceList.getAdapter()).notifyDataSetChanged();
                if (error != null && error.toString() != null) {
                    DialogUtils.showToast(getActivity(), error.toString(), Toast.LENGTH_LONG);
                }
            }

            public void handleRemoveResult(Boolean result) {
                // A false result leaves the row removed locally and does not touch changed.
                if (result) {
                    changed = true;
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; when set, it learns whether any device was removed during this
        // instance's life.
        if (dismissListener != null) {
            dismissListener.onDismissed(changed);
        }
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * Callback for the host, fired from onDismiss with the changed flag.
     */
    public interface DismissListener {

        void onDismissed(boolean changed);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "registered-devices";
    }

    @Override
    protected void restoreCore() {

    }
}
