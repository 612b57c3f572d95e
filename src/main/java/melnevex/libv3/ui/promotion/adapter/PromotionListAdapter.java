/*
 * Shows the promotions list as PromotionView items. Each holder records the position it was last
 * bound to, and a click goes from the holder through the adapter's dispatchClick to the optional
 * PromotionClickListener, along with the clicked view and that position.
 */
package melnevex.libv3.ui.promotion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.promotion.PromotionClickListener;
import melnevex.libv3.ui.promotion.PromotionView;

/**
 * Binds each {@link GetPromotionInfo} to a {@link PromotionView}.
 */
public class PromotionListAdapter extends RecyclerView.Adapter<PromotionListAdapter.PromotionViewHolder> {

    /**
     * Held by reference, so the owner's changes show up after a notify; it must not be null,
     * because getItemCount reads its size directly.
     */
    private List<GetPromotionInfo> promotions;
    private Context context;
    private PromotionClickListener clickListener;

    public PromotionListAdapter(List<GetPromotionInfo> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    public void setClickListener(PromotionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder viewHolder, int position) {
        bindPromotion(viewHolder, position);
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPromotionView(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    public void bindPromotion(final PromotionViewHolder viewHolder, final int position) {
        viewHolder.itemView.bind(promotions.get(position));
        // The stored position stays until the holder is bound again, so clicks report the index
        // from the last bind.
        viewHolder.position = position;
    }

    public PromotionViewHolder createPromotionView(ViewGroup viewGroup, int i) {
        PromotionView promotionView = new PromotionView(context);

        // The holder keeps this adapter so its clicks can be routed through dispatchClick.
        return new PromotionViewHolder(promotionView, this);
    }

    /**
     * Without a listener the click is dropped.
     */
    public void dispatchClick(View view, int position) {
        if (clickListener != null) {
            clickListener.onPromotionClick(view, position);
        }
    }

    /**
     * Being static, the holder gets the adapter passed in explicitly.
     */
    public static class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Hides the ViewHolder base class field of the same name with a PromotionView-typed one
         * that points to the same view.
         */
        PromotionView itemView;
        int position = 0;
        private PromotionListAdapter adapter;


        public PromotionViewHolder(View v, PromotionListAdapter adapter) {
            super(v);

            this.adapter = adapter;
            itemView = (PromotionView) v;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            adapter.dispatchClick(view, this.position);
        }
    }
}
