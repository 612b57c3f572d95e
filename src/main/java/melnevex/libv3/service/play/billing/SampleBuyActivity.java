/*
 * Shows a fixed list of test product IDs and starts a purchase flow for the one tapped. When the
 * result comes back it only logs the bought product ID; nothing is redeemed or consumed. onCreate
 * starts the billing client, builds one title-and-SKU map per row and binds them through
 * HashMapListAdapter. A tap stores the chosen SKU and launches the flow with REQUEST_CODE_BUY.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.libv3.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleBuyActivity extends Activity {
    public static final int REQUEST_CODE_BUY = 1001;

    public static final String EXTRA_BUY_SKU = "buy_sku";
    public static final String EXTRA_BUY_WIDGET_ID = "buy_widget_id";

    private String sku;
    private String widgetId;

    /**
     * Keeps its default of 0, and that is the value the billing client receives.
     */
    private int buyType;

    private BillingClient billingService;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingService.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for REQUEST_CODE_BUY are read, and the purchase data is parsed only on
        // RESULT_OK; a missing productId field lands in the catch and is logged as not bought.
        if (requestCode == REQUEST_CODE_BUY) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature =  data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");

                    Log.d("Audio.Billing.Buy", "You have bought the " + productId + ". Excellent!");
                } catch (JSONException e) {
                    Log.d("Audio.Billing.Buy", "You haven't bought it. Sorry, for some reasons!");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fy);

        billingService = new BillingClient(this, buyType);
        billingService.startSetup();

        // show all available purchase item
        List<HashMap<String, String>> items = new ArrayList<>();

        // skus and titles are parallel, so row i pairs titles[i] with skus[i]; the loop runs over
        // skus.length, so titles must be at least as long.
        final String skus[] = {"test.audio.book",
        "testaudiobook",
        "android.test.purchased",
        "android.test.canceled",
        "android.test.refunded",
        "android.test.item_unavailable"};

        String titles[] = {"simple 1",
                "simple 2",
                "purchase",
                "cancel",
                "refund",
                "unavailable"};

        // data set
        final String keys[] = {"head", "tail"};
        // keys and viewIds are parallel: keys[k] selects the map value shown in the TextView with
        // ID viewIds[k], so the title goes to R.id.iw and the SKU to R.id.AS.
        int viewIds[] = {R.id.iw, R.id.AS};

        for(int i = 0; i < skus.length; ++i) {
            HashMap<String, String> value = new HashMap<>();
            value.put(keys[0], titles[i]);
            value.put(keys[1], skus[i]);

            items.add(value);
        }

        // listView and adapter
        Log.d("Audio.Billing", "show view ");

        // init id listView
        ListView lstInappItems = (ListView) findViewById(R.id.AZ);
        // The adapter reads rows straight from items, and ArrayAdapter's own list is left empty.
        HashMapListAdapter adapter = new HashMapListAdapter(this, R.layout.fx, items, keys, viewIds);
        lstInappItems.setAdapter(adapter);

        //set listener
        lstInappItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = getIntent();
                    // position indexes skus directly because the rows were built from skus in the
                    // same order; for example, position 2 buys android.test.purchased.
                    sku = skus[position];
                    // The widget ID is only logged. If the launching intent has no extras, the
                    // exception is caught and the activity closes.
                    widgetId = intent.getExtras().getString(EXTRA_BUY_WIDGET_ID);

                    Log.d("Audio.Billing", "sku:" + sku + ", widget_id:" + widgetId);

                    billingService.launchPurchaseFlow(sku, REQUEST_CODE_BUY, SampleBuyActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }

            }
        });
    }

    /**
     * Binds each HashMap row by copying the value for keys[k] into the TextView with ID
     * viewIds[k]. The base ArrayAdapter is built without data, so getCount is overridden to report
     * the size of the given list.
     */
    class HashMapListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {
        private Context context;
        private int layoutResId;
        private int[] viewIds;
        private String[] keys;
        private List<HashMap<String, String>> items;

        public HashMapListAdapter(Context context, int layoutResourceId,
                                  List<HashMap<String, String>> items, String[] keys, int[] viewIds) {
            super(context, layoutResourceId);
            Log.d("Audio", "show list");

            this.context = context;
            this.layoutResId = layoutResourceId;
            this.items = items;
            this.keys = keys;
            this.viewIds = viewIds;
        }

        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("Audio", "show" + position);

            View row = convertView;
            // Reuses a recycled row when one is offered, and inflates a new one only when
            // convertView is null.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(this.layoutResId, parent, false);
            }

            HashMap<String, String> result = items.get(position);
            // Each ID in viewIds must exist as a TextView in the row layout; a key missing from
            // the map sets null text.
            for (int i = 0; i < this.viewIds.length; ++i) {
                ((TextView) row.findViewById(this.viewIds[i])).setText(result.get(this.keys[i]));
            }

            return row;
        }


    }
}
