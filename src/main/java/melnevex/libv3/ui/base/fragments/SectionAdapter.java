/*
 * Lists PurchaseItem entries in a ListView, drawing each one either as a header row or as a
 * purchase row. Entries added one at a time through addItem are recorded as headers by index,
 * while addItems appends plain rows, so the order of calls decides the layout. getItemViewType
 * reads that index set, and getView inflates the matching layout and fills it from the entry.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import melnevex.libv3.R;

public class SectionAdapter extends BaseAdapter {

    private final static int TYPE_HEADER = 1;
    private final static int TYPE_ITEM = 0;
    private ArrayList<RestorePurchaseFragment.PurchaseItem> items = new ArrayList<RestorePurchaseFragment.PurchaseItem>();
    /**
     * Indexes into items of the entries drawn as headers; the indexes stay valid because the shown
     * code only appends to items.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<Integer>();
    private LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    public SectionAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItems(ArrayList<RestorePurchaseFragment.PurchaseItem> restorePurchaseItems) {
        items.addAll(restorePurchaseItems);
        notifyDataSetChanged();
    }

    public void addItem(final RestorePurchaseFragment.PurchaseItem purchaseItem) {
        items.add(purchaseItem);
        // Records the new entry's index as a header: with three entries already present, the added
        // one gets index 3, and getItemViewType(3) then returns TYPE_HEADER.
        headerPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The values 0 and 1 stay below getViewTypeCount, as ListView requires for its recycling
        // pools.
        return headerPositions.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RestorePurchaseFragment.PurchaseItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        int RowType = getItemViewType(position);
        // ListView only hands back a convertView of the same view type, so a reused row's layout
        // matches the type at this position.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (RowType) {
                case TYPE_ITEM:
                    view = inflater.inflate(R.layout.row_purchase_item, null);
                    holder.titleView = (TextView) view.findViewById(R.id.purchase_title);
                    holder.subtitleView = (TextView) view.findViewById(R.id.purchase_subtitle);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.purchase_progress);
                    holder.titleView.setText(items.get(position).getProductId());
                    // Consumed purchases show the subtitle; bindProgress decides progress
                    // visibility the same way in both branches.
                    if (items.get(position).isConsumed()) {
                        bindProgress(holder, position);
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        bindProgress(holder, position);
                        holder.subtitleView.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_HEADER:
                    view = inflater.inflate(R.layout.row_purchase_header, null);
                    holder.headerText = (TextView) view.findViewById(R.id.purchase_header_text);
                    holder.headerText.setText(items.get(position).getProductId());
                    break;
            }
            view.setTag(holder);
        }
        return view;
    }

    private void bindProgress(ViewHolder holder, int position){
        // Book content hides the progress bar; any other purchase shows it.
        if(items.get(position).isBookContent()){
            holder.progressBar.setVisibility(View.GONE);
        }else{
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View Holder
     */
    public static class ViewHolder {
        public TextView headerText;
        public TextView titleView;
        public TextView subtitleView;
        public ProgressBar progressBar;
    }
}
