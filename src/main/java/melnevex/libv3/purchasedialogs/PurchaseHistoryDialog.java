/*
 * Displays the purchase-success log stored in the current user's shared preferences as one
 * sectioned list. loadPurchases parses the stored JSON into two lists: Google Play entries go into
 * purchases, and every other key becomes a group in magazines. Each group begins with a
 * placeholder entry whose position in the combined list is recorded in headerPositions. The
 * adapter reads the two lists as one sequence, purchases first, and uses headerPositions to pick
 * header or item rows. The clear button empties both lists and removes the purchaseSuccess
 * preference.
 */
package melnevex.libv3.purchasedialogs;
import melnevex.libv3.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import melnevex.lib.DateFormatter;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.model.PaymentDetail;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

public class PurchaseHistoryDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private ListView list;
    private ArrayAdapter<Object> adapter;
    private Button clearButton;

    /**
     * Started in onStart and stopped in onStop, so it is active only while the fragment is
     * started.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Row types returned by getItemViewType; they must stay between 0 and getViewTypeCount() - 1,
     * and getViewTypeCount returns 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Positions in the combined purchases-then-magazines sequence that hold a group placeholder
     * shown as a header.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();
    private List<PaymentDetail> magazines = new ArrayList<>();
    private List<UserPurchaseLogInfo> purchases = new ArrayList<>();


    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            clearAll();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.stop();
        super.onStop();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so loadPurchases and the adapter run once per instance rather than
        // on each recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_purchase_history, container, false);
            bindViews();
            buildAdapter();

            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Show cache of PurchaseLog");
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // setStyle takes effect only before the dialog is created, so it is applied here as the
        // dialog is shown.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        super.show(manager, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        return super.show(transaction, tag);
    }

    private void bindViews() {
        list = (ListView) rootView.findViewById(R.id.purchase_log_list);
        clearButton = (Button) rootView.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
    }

    /**
     * The lists are emptied first so the adapter redraws with no rows, then the purchaseSuccess
     * entry is removed from the signed-in user's preferences.
     */
    private void clearAll() {
        magazines.clear();
        purchases.clear();
        adapter.notifyDataSetChanged();

        SharedPreferenceUtils.getPreferencesByUser(getActivity(), UserManager.getInstance().getSession().getAccount().getUsername())
                             .edit()
                             .remove("purchaseSuccess")
                             .apply();
    }

    /**
     * Example: two Google Play entries and one other key holding three details give purchases =
     * [header, p1, p2] with header 0. The key's placeholder goes to magazines index 0 and is
     * recorded as 3 - 1 + 1 = 3. Its three details then fill combined positions 4 to 6.
     */
    private void loadPurchases() {
        String logSuccess = SharedPreferenceUtils.getLogPurchaseSucccess(getActivity(), UserManager.getInstance().getSession().getAccount().getUsername());
        Gson gson = new Gson();

        Map<String, Object> logs = SharedPreferenceUtils.convertJsonStringToHashMap(logSuccess);
        // A null map leaves both lists empty and records no headers.
        if (logs == null) {
            return;
        }

        // Each group starts with an empty entry that is shown as its header row
        if (logs.containsKey("purchaseGooglePlaySuccess")) {
            purchases.add(new UserPurchaseLogInfo());
            headerPositions.add(purchases.size() - 1);

            // The map values are plain Objects, so each one is serialised back to JSON and read
            // again with a TypeToken to get typed entries.
            String json = gson.toJson(logs.get("purchaseGooglePlaySuccess"));

            List<UserPurchaseLogInfo> data = gson.fromJson(json, new TypeToken<List<UserPurchaseLogInfo>>() {
            }.getType());

            purchases.addAll(data);
            // Removing the key keeps the loop below from treating the Google Play entries as a
            // magazine group.
            logs.remove("purchaseGooglePlaySuccess");
        }

        // Groups appear in the map's key iteration order.
        for (String key : logs.keySet()) {
            magazines.add(new PaymentDetail(key));
            // After the placeholder is added it sits at magazines index size - 1, so its combined
            // position is purchases.size() + magazines.size() - 1. With no Google Play group this
            // gives 0 - 1 + 1 = 0 for the first placeholder.
            headerPositions.add(purchases.size() - 1 + magazines.size());

            String json = gson.toJson(logs.get(key));

            List<PaymentDetail> data = gson.fromJson(json, new TypeToken<List<PaymentDetail>>() {
            }.getType());

            magazines.addAll(data);
        }
    }

    /**
     * The type label comes from the first matching isBook, isMagazine or isAudio check and stays
     * empty when none match. The status text is a green Submitted or a red UnSubmitted, depending
     * on isLoggedToServer.
     */
    private void bindPurchase(ViewHolder holder, UserPurchaseLogInfo item) {

        String contentTypeText = "";

        if (item.isBook()) {
            contentTypeText = "Book";
        } else if (item.isMagazine()) {
            contentTypeText = "Magazine";
        } else if (item.isAudio()) {
            contentTypeText = "AudioBook";
        }

        holder.detailView.setText("UserID : " + item.getMelnevexNumbericId() +
                                          "\nOrderIndex : " + item.getOrderIndex() +
                                          "\nAction : " + item.getActionCode() +
                                          "\nContentType : " + item.getContentType() + " ( " + contentTypeText + " ) " +
                                          "\nContentID : " + item.getContentId() +
                                          "\nContentCode : " + item.getContentCode() +
                                          "\nProductId : " + item.getProductId() +
                                          "\nReceipt (b64) : " + item.getReceipt() +
                                          "\nResultCode : " + item.getResultCode() +
                                          "\nMessage : " + item.getMessage() +
                                          "\nServiceResult : " + item.getServiceResult());

        if (item.isLoggedToServer()) {
            holder.statusView.setText("Submitted");
            holder.statusView.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        } else {
            holder.statusView.setText("UnSubmitted");
            holder.statusView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        }
        holder.dateView.setText(DateFormatter.format(item.getTimeStamp()));
    }

    /**
     * Fills an item row for a payment detail. getView hides the status view for these rows, so
     * only the detail text and the date are set.
     */
    private void bindMagazine(ViewHolder holder, PaymentDetail magazine) {
        holder.detailView.setText("MagazineName : " + magazine.getIconUrl() +
                                          "\nCurrency : " + magazine.getProductCode() +
                                          "\nPrice : " + magazine.getPrice() +
                                          "\nPurchaseCode : " + magazine.getCurrency() +
                                          "\nDescription : " + magazine.getDescription() +
                                          "\nCoverUrl : " + magazine.getImageUrl() +
                                          "\nPurchaseLogo : " + magazine.getThumbnailUrl() +
                                          "\nAuthor : " + magazine.getCategory() +
                                          "\nHeadCode : " + magazine.getTitle() +
                                          "\nIssueCode : " + magazine.getSubtitle() +
                                          "\nMagazineIssueType : " + magazine.getCount2() +
                                          "\nPurchaseMethod : " + magazine.getNote() +
                                          "\nPayProductType : " + magazine.getLink() +
                                          "\nIssueCount : " + magazine.getPriority() +
                                          "\n"
        );

        holder.dateView.setText(DateFormatter.format(magazine.getTimestamp()));
    }

    /**
     * loadPurchases must run before the adapter is attached. getCount and getItem read the two
     * lists directly, because the ArrayAdapter's own storage is created empty and never filled.
     */
    private void buildAdapter() {

        loadPurchases();

        adapter = new ArrayAdapter<Object>(getActivity(), 0) {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A new row is inflated on every call and the passed-in view is replaced. The
                // holder is only attached as the row's tag.
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                Object item = getItem(position);
                int rowType = getItemViewType(position);

                ViewHolder holder = new ViewHolder();

                switch (rowType) {

                    case TYPE_ITEM:
                        view = mInflater.inflate(R.layout.item_purchase_history, null);
                        holder.dateView = (TextView) view.findViewById(R.id.date_text);
                        holder.statusView = (TextView) view.findViewById(R.id.status_text);
                        holder.detailView = (TextView) view.findViewById(R.id.log_text);

                        // Item rows can come from either list, so the runtime type of the entry
                        // chooses the binder.
                        if (item instanceof PaymentDetail) {
                            holder.statusView.setVisibility(View.GONE);
                            PaymentDetail magazine = (PaymentDetail) item;
                            bindMagazine(holder, magazine);
                        } else {
                            UserPurchaseLogInfo info = (UserPurchaseLogInfo) item;
                            bindPurchase(holder, info);
                        }

                        break;

                    case TYPE_HEADER:
                        view = mInflater.inflate(R.layout.item_purchase_history_header, null);
                        holder.titleView = (TextView) view.findViewById(R.id.header_title);
                        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
                        holder.headerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.header_background));

                        // Header rows are the placeholder entries from loadPurchases, and both
                        // entry types supply their title through getTitleHeader.
                        String title = item instanceof UserPurchaseLogInfo ? ((UserPurchaseLogInfo) item).getTitleHeader() : ((PaymentDetail) item).getTitleHeader();
                        holder.titleView.setText(title);
                        holder.titleView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        break;
                }
                view.setTag(holder);
                return view;
            }

            @Override
            public Object getItem(int position) {
                // Combined positions below purchases.size() index purchases, and the rest are
                // offset into magazines. For example, with 3 purchases, position 5 is magazines
                // index 2.
                if (position < purchases.size()) {
                    return purchases.get(position);
                }

                return magazines.get(position - purchases.size());
            }

            @Override
            public int getItemViewType(int position) {

                // The type is decided only by headerPositions, so that set must match the
                // placeholder positions exactly.
                if (headerPositions.contains(position)) {
                    return TYPE_HEADER;
                }

                return TYPE_ITEM;
            }

            @Override
            public int getCount() {
                return purchases.size() + magazines.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Must cover both TYPE_HEADER and TYPE_ITEM.
                return 2;
            }
        };

        list.setAdapter(adapter);

        // The lists are already filled, so this notify makes the list show the loaded rows right
        // away.
        adapter.notifyDataSetChanged();

    }

    /**
     * A type that supplies the text shown in a section header row.
     */
    public interface TitledItem {
        String getTitleHeader();
    }

    /**
     * Holds the views of one row and is stored as its tag. Item rows fill the date, detail and
     * status fields; header rows fill the layout and the title.
     */
    public static class ViewHolder {
        public TextView dateView;
        public TextView detailView;
        public TextView statusView;

        public LinearLayout headerLayout;
        public TextView titleView;

        public Button actionButton;
    }

}
