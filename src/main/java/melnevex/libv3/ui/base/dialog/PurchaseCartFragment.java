/*
 * Shows the cart as a dialog fragment, with one PaymentGroupCard per group key. The data lives in
 * the static CartStore, shared by every caller: items and group keys are added newest first, and
 * per-group lists are derived by scanning items on demand. The list adapter reads CartStore on
 * each call, so a card's removal only needs notifyDataSetChanged to redraw the groups. A robospice
 * manager follows the fragment's start and stop to run the cart request sent when the view is
 * created.
 */
package melnevex.libv3.ui.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.tracking.cart.CartSession;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

public class PurchaseCartFragment extends DialogFragment {

    /**
     * Returns the shared static instance, creating one only if the field has been cleared.
     */
    public static PurchaseCartFragment getInstance() {
        if (instance == null) instance = new PurchaseCartFragment();
        return instance;
    }

    public static class CartStore {
        private static List<CartItem> items = new ArrayList<>();
        private static List<String> groupKeys = new ArrayList<>();
        private static List<PayItemInfo> payItems = new ArrayList<>();
        private static double total = 0;
        /**
         * Reused by every getItemsByGroup call, so a map returned earlier is emptied and refilled
         * by the next call.
         */
        private static Map<String, List<CartItem>> itemsByGroup = new HashMap<>();

        public static List<CartItem> getItems() {
            return items;
        }

        /**
         * Rebuilds the map from groupKeys on each call; each list is a fresh copy, so changing it
         * does not change the store.
         */
        public static Map<String, List<CartItem>> getItemsByGroup() {
            itemsByGroup.clear();
            for (String key : groupKeys) {
                itemsByGroup.put(key, getItemsForGroup(key));
            }
            return itemsByGroup;
        }

        public static List<String> getGroupKeys() {
            return groupKeys;
        }

        /**
         * Scans items in their stored order, newest first. An item whose group key is null throws
         * NullPointerException here.
         */
        public static List<CartItem> getItemsForGroup(String groupKey) {
            List<CartItem> groupItems = new ArrayList<>();
            for (CartItem item : items) {
                if (item.getGroupKey().equals(groupKey)) {
                    groupItems.add(item);
                }
            }
            return groupItems;
        }

        public static List<PayItemInfo> getPayItemInfos() {
            return payItems;
        }

        public static void clearTotal() {
            total = 0;
        }

        /**
         * New items and new group keys go to the front, so the group that most recently gained its
         * first item is listed first. A key already present keeps its position.
         */
        public static void addItem(CartItem item, PayItemInfo payItemInfo) {
            items.add(0, item);
            if (!groupKeys.contains(item.getGroupKey())) {
                groupKeys.add(0, item.getGroupKey());
            }
            payItems.add(0, payItemInfo);
            total += item.getPrice();
        }

        /**
         * The index is a position within the group's list as getItemsForGroup orders it. The map
         * is rebuilt for each lookup, and the group key is dropped once no item of that group
         * remains, which removes its card from the list.
         */
        public static void removeItem(int index, String groupKey) {
            total -= getItemsByGroup().get(groupKey).get(index).getPrice();
            items.remove(getItemsByGroup().get(groupKey).get(index));
            payItems.remove(index);
            if (org.springframework.util.CollectionUtils.isEmpty(getItemsByGroup().get(groupKey))) {
                groupKeys.remove(groupKey);
            }
        }
    }

    public interface CartItem {
        taxIncludeInfo getTaxInfo();

        int getType();

        List<OthersLocalPaymentChannelInfo> getChannels();

        String getTitle();

        String getCurrency();

        String getImageUrl();

        String getGroupKey();

        float getPrice();

        String getCategory();

        String getProductId();

        String getSubtitle();

        String getCurrencyCode();

        int getQuantity();

        String getDisplayName();

        String getItemCode();

        String getSecondaryId();

        /** The store (publisher) the item is bought from; purchase tracking reports it. */
        String getStoreName();
    }

    public static PurchaseCartFragment instance = new PurchaseCartFragment();

    private ListView listView;
    private BaseAdapter adapter;
    private View rootView;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen, frameless light Holo theme instead of a floating dialog frame.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager starts with the fragment's start and is asked to stop on onStop, so requests
        // only run while the fragment is started.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this.getActivity());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        rootView = inflater.inflate(R.layout.fragment_purchase_cart, null, false);
        setupListView();
        requestPaymentChannels();
        return rootView;
    }

    private void requestPaymentChannels() {
        // The cart request runs only when StorageManager.debugMode is set.
        if(!StorageManager.debugMode){
            return;
        }
        // Unregistered users send an empty token.
        String token = "";
        if (UserManager.getInstance().getSession().isRegistered()) {
            token = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        }
        List<String> args = new ArrayList<>();
        for (CartItem item : CartStore.getItems()) {
            // type 1 items only send their item code
            if (item.getType() == 1) {
                // With items [type 1 code C1, type 2 secondary S2 code C2], args becomes ["C1",
                // "S2", "C2"], in CartStore order.
                args.add(item.getItemCode());
            } else {
                args.add(item.getSecondaryId());
                args.add(item.getItemCode());
            }
        }
        String[] argsArray = new String[args.size()];
        argsArray = args.toArray(argsArray);
        executeRequest(CartSession.getInstance().getRequestFactory().buildCartRequest(argsArray, token));
    }

    private void executeRequest(com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> request) {
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object result) {
            }
        });

    }

    private void setupListView() {
        listView = (ListView) rootView.findViewById(R.id.list_cart_groups);
        adapter = new BaseAdapter() {

            @Override
            public Object getItem(int i) {
                return itemsAt(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public int getCount() {
                return CartStore.getGroupKeys().size();
            }

            public List<CartItem> itemsAt(int i) {
                return CartStore.getItemsByGroup().get(CartStore.getGroupKeys().get(i));
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup viewGroup) {
                if (convertView == null) {
                    // Cards are created only when there is no view to recycle. A recycled card is
                    // rebound with whatever group now sits at this position.
                    convertView = new PaymentGroupCard(getActivity()) {
                        @Override
                        public void onRefresh() {
                            dismiss();
                            // After a payment completes, the card's refresh closes this dialog.
                            DialogUtils.dismissFragment(PurchaseCartFragment.this, true);
                        }

                        @Override
                        public void onItemRemoved(CartItem item) {
                            // Redraws the group list; a group emptied by the removal is gone
                            // because getCount uses the current group keys.
                            notifyDataSetChanged();
                        }
                    };
                }
                if (itemsAt(position) != null) {
                    PaymentGroupCard card = (PaymentGroupCard) convertView;
                    card.bind(CartStore.getGroupKeys().get(position), itemsAt(position));
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Removes duplicates by name and code across the whole cart, just as
     * PaymentGroupCard.getChannels does for one group. This loop does not check for a null channel
     * list.
     */
    public List<StorageManager.StoragePath> getUniqueChannels() {

        List<StorageManager.StoragePath> paths = new ArrayList<>();
        Map<String, StorageManager.StoragePath> channels = new LinkedHashMap<>();
        for (CartItem item : CartStore.getItems()) {
            for (OthersLocalPaymentChannelInfo info : item.getChannels()) {
                channels.put(channelKey(info), new StorageManager.StoragePath(0, info.getName(), info.getImageUrl(), info.getCode()));
            }
        }
        paths.addAll(channels.values());
        return paths;
    }

    public String channelKey(OthersLocalPaymentChannelInfo info) {
        return info.getName() + " : " + info.getCode();
    }
}
