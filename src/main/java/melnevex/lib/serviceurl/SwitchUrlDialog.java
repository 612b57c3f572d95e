/*
 * A dialog lists every registered service endpoint and lets the user pick, for each one, the
 * production URL, the staging URL or a custom URL, and whether it uses HTTPS. The entries come
 * from the debug URL registry into an ordered map. A RecyclerView shows one row per entry, in the
 * map's order. A header with two switches changes the HTTPS flag or the environment of every entry
 * at once. Each change is written to the entry and saved as JSON to shared preferences, and the
 * whole map is saved once more when the fragment is destroyed.
 */
package melnevex.lib.serviceurl;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.request.options.RequestOptions;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.utils.PrefUtils;

public class SwitchUrlDialog extends DialogFragment {
    private View rootView;
    /**
     * Keyed by each entry's path. Insertion order is the row order, because rows are found by
     * indexing into values() by adapter position.
     */
    private LinkedHashMap<String, RequestOptions> urls = new LinkedHashMap<>();
    /**
     * True while a row is being bound. The header switch handlers check it so they do not call
     * notifyDataSetChanged from inside a bind.
     */
    private boolean binding;
    private RecyclerView recyclerView;
    private UrlAdapter adapter;
    private LinearLayout headerContainer;
    private SwitchCompat httpSwitch;
    private SwitchCompat envSwitch;
    private LinearLayout switchPanel;
    /**
     * Each new row holder calls setupSpinner, which replaces this field, so it holds only the last
     * adapter built.
     */
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Order matters here: the entries must be in urls before the adapter is created, and the views
     * must be found before setupViews wires them.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_switch_url, container);
        loadUrls();
        initViews();
        setupViews();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Switch service URL");
        return dialog;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        headerContainer = rootView.findViewById(R.id.header_container);
    }

    private void setupViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end fills the list from the bottom. A short list therefore sits at the
        // bottom of the dialog.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new UrlAdapter();
        recyclerView.setAdapter(adapter);
        switchPanel = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_switch_url_header, null);
        httpSwitch = (SwitchCompat) switchPanel.findViewById(R.id.switch_https);
        envSwitch = (SwitchCompat) switchPanel.findViewById(R.id.switch_environment);
        // Both switches are checked before their listeners are attached. Opening the dialog
        // therefore does not reset saved states to production and HTTPS.
        envSwitch.setChecked(true);
        httpSwitch.setChecked(true);
        httpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    applyHttps();
                    buttonView.setText("HTTPS");
                } else {
                    applyHttp();
                    buttonView.setText("HTTP");
                }
                // This notify runs in addition to any notify done inside applyHttps or applyHttp.
                if (!binding) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        envSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    applyProduction();
                    buttonView.setText("Production");
                } else {
                    applyStaging();
                    buttonView.setText("Staging");
                }
                if (!binding) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The container is cleared first so the header panel appears once, even if setupViews runs
        // again.
        headerContainer.removeAllViews();
        headerContainer.addView(switchPanel);
    }


    /**
     * The item positions match the entry states used by getUrl and bindPosition: 0 is Production,
     * 1 is Staging, 2 is Custom.
     */
    public void setupSpinner(Spinner spinner) {
        List<String> list = new ArrayList<>();
        list.add("Production");
        list.add("Staging");
        list.add("Custom");
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Resolves the URL shown for an entry from its path and state. The first three paths ignore
     * the state and return one fixed URL. A null path throws, because a switch on a String does. A
     * trace with an unknown state: the audio catalog path with state 3 matches no inner case. It
     * falls through each later nested switch, finds no match there either, and stops at the
     * payment center return with "url not available". The account path with state 3 falls through
     * to the user library case and returns the store URL.
     */
    private String getUrl(RequestOptions options) {
        String path = options.getPath();
        int mode = options.getState();

        // mode 0 is production, 1 staging, 2 the custom URL; any other mode falls through to the next entry
        switch (path) {
            case "key_debug_url_store_service":
                return ServiceUrls.getStoreUrl();
            case "key_debug_url_bookservice_service":
                return ServiceUrls.getBookServiceUrl();
            case "key_debug_url_messageapi_service":
                return ServiceUrls.getMessageApiUrl();
            case "key_debug_url_audiocatalog_service":
                switch (mode) {
                    case 0: return ServiceUrls.getAudioCatalogProdUrl();
                    case 1: return ServiceUrls.getAudioCatalogDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_auuserapi_service":
                switch (mode) {
                    case 0: return ServiceUrls.getAuUserApiProdUrl();
                    case 1: return ServiceUrls.getAuUserApiDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_payment_redeem_googleplay":
                switch (mode) {
                    case 0: return ServiceUrls.getRedeemGooglePlayProdUrl();
                    case 1: return ServiceUrls.getRedeemGooglePlayDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_payment_paysbuy_service":
                switch (mode) {
                    case 0: return ServiceUrls.getPaysbuyProdUrl();
                    case 1: return ServiceUrls.getPaysbuyDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_payment_omise_service":
                switch (mode) {
                    case 0: return ServiceUrls.getOmiseProdUrl();
                    case 1: return ServiceUrls.getOmiseDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_payment_mol_service":
                switch (mode) {
                    case 0: return ServiceUrls.getMolpayProdUrl();
                    case 1: return ServiceUrls.getMolpayDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_payment_123_service":
                switch (mode) {
                    case 0: return ServiceUrls.get123ProdUrl();
                    case 1: return ServiceUrls.get123DevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_report_problem_service":
                switch (mode) {
                    case 0: return ServiceUrls.getReportProblemProdUrl();
                    case 1: return ServiceUrls.getReportProblemDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_payment_counterservice_service":
                switch (mode) {
                    case 0: return ServiceUrls.getCounterServiceProdUrl();
                    case 1: return ServiceUrls.getCounterServiceDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_payment_center_service":
                switch (mode) {
                    case 0: return ServiceUrls.getPaymentCenterProdUrl();
                    case 1: return ServiceUrls.getPaymentCenterDevUrl();
                    case 2: return options.getExtra();
                }
                // This return stops fall-through from every case above that has a nested switch.
                return "url not available";
            case "key_debug_url_account_service":
                switch (mode) {
                    case 0: return ServiceUrls.getAccountProdUrl();
                    case 1: return ServiceUrls.getAccountDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_catalog_service":
                switch (mode) {
                    case 0: return ServiceUrls.getMeCatalogUrl();
                    case 1: return ServiceUrls.getMeCatalogDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_shopv4_service":
                switch (mode) {
                    case 0: return ServiceUrls.getShopV4ProdUrl();
                    case 1: return ServiceUrls.getShopV4DevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_userapi_service":
                switch (mode) {
                    case 0: return ServiceUrls.getUserApiProdUrl();
                    case 1: return ServiceUrls.getUserApiDevUrl();
                    case 2: return options.getExtra();
                }
            case "key_debug_url_userlibrary_service":
                switch (mode) {
                    case 0: return ServiceUrls.getUserLibraryProdUrl();
                    case 1: return ServiceUrls.getUserLibraryDevUrl();
                    case 2: return options.getExtra();
                }
                // This is where fall-through ends for the account, catalog, shop, user API and
                // user library paths.
                return ServiceUrls.getStoreUrl();
            default:
                return "url not available";
        }
    }


    /**
     * The map is cleared first so a reload does not keep entries the registry no longer returns.
     * putAll keeps the registry map's iteration order.
     */
    private void loadUrls() {
        urls.clear();
        urls.putAll(DebugSettings.DebugUrlRegistry.getServiceUrls());
    }

    /**
     * Sets every entry to HTTPS and saves the whole map after each entry. The header switch calls
     * this.
     */
    private void applyHttps() {
        for (RequestOptions option : urls.values()) {
            option.setActive(true);
            // The put replaces the value of a key that already exists only when the key equals
            // getPath(). Then the map gains no new entry and the iteration over values() goes on.
            // A key that differs from its path would add an entry during the iteration.
            urls.put(option.getPath(), option);
            saveUrls();
        }
        if (!binding) {
            adapter.notifyDataSetChanged();
        }
    }

    private void applyHttp() {
        for (RequestOptions option : urls.values()) {
            option.setActive(false);
            urls.put(option.getPath(), option);
            saveUrls();
        }
        if (!binding) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets every entry to state 0, production. Unlike applyHttps, it does not notify the adapter
     * itself; the environment switch handler does that.
     */
    private void applyProduction() {
        for (RequestOptions option : urls.values()) {
            option.setState(0);
            urls.put(option.getPath(), option);
            saveUrls();
        }
    }

    private void applyStaging() {
        for (RequestOptions option : urls.values()) {
            option.setState(1);
            urls.put(option.getPath(), option);
            saveUrls();
        }
     }


    /**
     * Serialises the whole map and writes it to preferences. Every change path ends here, so the
     * saved JSON always mirrors the full current map.
     */
    private void saveUrls() {
        String onHold = toJson(urls);
        PrefUtils.SwitchUrl.saveSwitchUrlJsonStringInfoToSharePref(getActivity(), onHold);
    }

    /**
     * The type token makes Gson write the map as a JSON object from path to options. A
     * LinkedHashMap is passed in, so entries are written in row order.
     */
    private String toJson(HashMap<String, RequestOptions> urls) {
        Type collectionType = new TypeToken<HashMap<String, RequestOptions>>() {}.getType();
        Gson gson = new Gson();
        return gson.toJson(urls, collectionType);
    }

    /**
     * Parses JSON in the shape toJson produces back into a map from path to options.
     */
    private HashMap<String, RequestOptions> fromJson(String json) {
        Type collectionType = new TypeToken<HashMap<String, RequestOptions>>() {
        }.getType();
        Gson gson = new Gson();
        HashMap<String, RequestOptions> items = gson.fromJson(json, collectionType);
        return gson.fromJson(json, collectionType);
    }

    /**
     * The style is set before the base show, because a dialog fragment's style must be set before
     * its dialog is created.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SwitchUrlDialog);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SwitchUrlDialog);
        return super.show(transaction, tag);
    }

    /**
     * Saving happens before the base call. The fragment is still attached here, so getActivity()
     * still returns the activity that saveUrls writes through.
     */
    @Override
    public void onDestroy() {
        saveUrls();
        super.onDestroy();
    }

    /**
     * Presents the entries in urls as rows. The item count and the position lookups both read that
     * map directly, so any change to it must be followed by a notify.
     */
    public class UrlAdapter extends RecyclerView.Adapter<UrlAdapter.UrlViewHolder> {

        @Override
        public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public UrlViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_url, parent, false);
            return new UrlViewHolder(root);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView rv) {
            super.onAttachedToRecyclerView(rv);
            // A pool size of zero for view type 0, the only type this adapter uses, means scrapped
            // rows are dropped instead of reused. Each row that scrolls in gets a fresh holder
            // from onCreateViewHolder, with its own spinner adapter.
            rv.getRecycledViewPool().setMaxRecycledViews(0, 0);
        }

        @Override
        public void onBindViewHolder(UrlViewHolder holder, int position) {
            bindHolder(holder, position);
        }


        public void bindHolder(UrlViewHolder viewHolder, int position) {
           viewHolder.bindPosition(position);
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        /**
         * Holds the widgets of one row. It reads and writes the outer map directly, so its edits
         * and the header switches act on the same entry objects.
         */
        public class UrlViewHolder extends RecyclerView.ViewHolder {

            public AppCompatTextView titleText;
            public AppCompatEditText urlEditText;
            public TextView saveButton;
            public Spinner modeSpinner;
            public SwitchCompat httpsToggle;

            public UrlViewHolder(View rootView) {
                super(rootView);
                this.titleText = rootView.findViewById(R.id.text_title);
                this.saveButton = rootView.findViewById(R.id.text_save);
                this.httpsToggle = rootView.findViewById(R.id.switch_item_https);
                this.urlEditText = rootView.findViewById(R.id.edit_url);
                this.modeSpinner = rootView.findViewById(R.id.spinner_mode);
                setupSpinner(modeSpinner);
            }


            /**
             * Fills the row from the entry at this position and then attaches fresh listeners in
             * bindMode. The binding flag stays set until the end of bindMode.
             */
            public void bindPosition(final int position) {
                binding = true;
                // Copying values() to an array costs time in proportion to the map size on every
                // bind. It is needed because a LinkedHashMap has no access by index.
                RequestOptions item = urls.values().toArray(new RequestOptions[urls.size()])[position];
                String extra = item.getExtra();
                int mode = item.getState();
                titleText.setText(item.getName());
                // Both listeners are cleared first. Otherwise the setChecked and setSelection
                // calls in bindMode would run the previous listeners and write to an entry.
                httpsToggle.setOnCheckedChangeListener(null);
                modeSpinner.setOnItemSelectedListener(null);
                int state = 0;

                // A state outside 0 to 2 matches no case. It leaves state at 0, so the spinner
                // shows Production, and the URL field keeps whatever text it already had.
                switch (mode) {
                    case 0:
                        urlEditText.setText(getUrl(item));
                        urlEditText.setEnabled(false);
                        state = 0;
                        break;
                    case 1:
                        urlEditText.setText(getUrl(item));
                        urlEditText.setEnabled(false);
                        state = 1;
                        break;
                    case 2:
                        urlEditText.setText(extra);
                        urlEditText.setEnabled(true);
                        state = 2;
                        break;
                }
                bindMode(item, state);
            }


            /**
             * The toggle is set while it has no listener, so it only shows the stored flag. After
             * that, new listeners write user changes back to the entry and save them.
             */
            private void bindMode(RequestOptions item, int state) {
                httpsToggle.setChecked(item.isActive());
                httpsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The entry is looked up again by the current adapter position at the time
                        // of the change, not taken from the bind. The write goes to whatever entry
                        // the row now shows.
                        RequestOptions item = urls.values().toArray(new RequestOptions[urls.size()])[getAdapterPosition()];
                        if (isChecked) buttonView.setText("isHttps");
                        else buttonView.setText("isHttp");
                        item.setActive(isChecked);
                        urls.put(item.getPath(), item);
                        saveUrls();

                    }
                });

                // The selection is set before the listener is attached.
                modeSpinner.setSelection(state);
                modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        RequestOptions item = urls.values().toArray(new RequestOptions[urls.size()])[getAdapterPosition()];
                        // States 0 and 1 are written to the entry but not saved here. They are
                        // saved by the next save of the map, at the latest in onDestroy.
                        switch (position) {
                            case 0:
                                urlEditText.setEnabled(false);
                                item.setState(0);
                                urls.put(item.getPath(), item);
                                break;
                            case 1:
                                urlEditText.setEnabled(false);
                                item.setState(1);
                                urls.put(item.getPath(), item);
                                break;
                            case 2:
                                urlEditText.setEnabled(true);
                                item.setState(2);
                                urls.put(item.getPath(), item);
                                saveUrls();
                                // The save button gets a click action only after Custom is picked
                                // in this row. The action keeps the entry found when Custom was
                                // picked and copies the field's text into its custom URL.
                                saveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        item.setExtra(urlEditText.getText().toString());
                                        saveUrls();
                                        Toast.makeText(getActivity(), urlEditText.getText().toString() + " has saved", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                        // The field is filled from the entry's stored values. For Custom this
                        // shows the saved custom URL, and any unsaved text in the field is
                        // replaced. For the three fixed-URL paths it shows that fixed URL.
                        urlEditText.setText(getUrl(item));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The flag is cleared only after both listeners are in place. Header switch
                // changes made after this point notify the adapter again.
                binding = false;
            }
        }
    }
}
