package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the restore-purchase list: a header row (no purchase data) shows its label in bold, a
 * purchase row its product id, marked when it has been consumed.
 */
public class PurchaseAdapter extends ArrayAdapter<RestorePurchaseFragment.PurchaseItem> {

    public PurchaseAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        RestorePurchaseFragment.PurchaseItem item = getItem(position);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        boolean header = item.getPurchaseData() == null;
        text.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        text.setText(item.isConsumed() ? item.getProductId() + " (consumed)" : item.getProductId());
        return view;
    }
}
