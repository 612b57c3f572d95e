/*
 * Lists the product strings found in the billing client's purchase bundle and consumes whichever
 * one the user taps. onCreateView inflates the layout once, binds the list and starts billing
 * setup. The listener's onResult then fills the list from the INAPP_PURCHASE_ITEM_LIST entry and
 * makes each row call consumePurchase. The client is created in setupBilling and disposed in
 * onStop, so onStop depends on onCreateView having run first.
 */
package melnevex.libv3.purchasedialogs;
import melnevex.libv3.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import melnevex.libv3.service.play.billing.BillingClient;

public class ProductConsumeDialog extends DialogFragment {

    private View rootView;
    private ListView productList;
    private ArrayAdapter<String> productAdapter;
    private BillingClient billingHelper;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later call returns the same hierarchy and billing
        // setup runs once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_product_consume, container, false);
            bindViews();
            setupBilling();
            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Click to set product to be consumable");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.consume_dialog_theme);
        return dialog;
    }

    private void bindViews() {
        productList = (ListView) rootView.findViewById(R.id.product_list);
    }

    @Override
    public void onStop() {
        billingHelper.dispose();
        super.onStop();
    }

    private void setupBilling() {
        billingHelper = new BillingClient(getActivity(), 0);
        billingHelper.setListener(new BillingClient.BillingCallback() {

            @Override
            public void onResult(int resultCode) {
                // A result may arrive with no client or no purchases bundle; the list is then left
                // as it is.
                if (billingHelper == null || billingHelper.getPurchases() == null) {
                    return;
                }

                // When this entry is missing the list gets no adapter and no click handler.
                ArrayList<String> IAP = billingHelper.getPurchases().getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (IAP != null) {
                    productAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, IAP);
                    productList.setAdapter(productAdapter);

                    productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped row's string is passed directly to consumePurchase as the
                            // product to consume.
                            billingHelper.consumePurchase(productAdapter.getItem(position));
                        }
                    });
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onCode(int code) {
            }
        });

        // The listener is attached before setup starts, so it is in place for any result that
        // setup delivers.
        billingHelper.startSetup();
    }

}
