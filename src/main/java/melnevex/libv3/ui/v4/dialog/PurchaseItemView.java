/*
 * A list row that shows one purchase option. It inflates its layout into itself and caches the
 * child views once. bind then fills them from a PurchaseItem, showing a progress spinner instead
 * of the price while the price is pending. PurchaseOptionsDialog creates and rebinds these rows,
 * and it attaches its buy handler to the price icon returned by getIconView.
 */
package melnevex.libv3.ui.v4.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.item.purchase.PurchaseItem;

public class PurchaseItemView extends LinearLayout {
    private TextView titleView;
    private TextView priceView;
    private ImageView imageView;
    private TextView promotionView;
    private ImageView priceIconView;
    private View promotionBadge;

    public PurchaseItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the layout's children become children of this LinearLayout;
        // that is why bindViews can find them with this view's findViewById.
        inflater.inflate(R.layout.view_purchase_option_item, this, true);

        bindViews();
    }

    protected void bindViews() {
        titleView = (TextView) findViewById(R.id.option_title);
        priceView = (TextView) findViewById(R.id.option_price);
        priceIconView = (ImageView) findViewById(R.id.option_price_icon);
        imageView = (ImageView) findViewById(R.id.option_image);
        promotionBadge = findViewById(R.id.promotion_badge);
        promotionView = (TextView) findViewById(R.id.option_promotion);
    }

    public void bind(PurchaseItem item,boolean pendingPrice) {
        // The promotion badge is hidden on every bind, although the promotion text is still set.
        promotionBadge.setVisibility(GONE);
        promotionView.setText(item.getTextPromotion());
        if(pendingPrice){
            this.findViewById(R.id.pending_price_progress).setVisibility(View.VISIBLE);
            // INVISIBLE keeps the price's space in the row, so the layout does not shift when the
            // price arrives.
            priceView.setVisibility(View.INVISIBLE);

        }else{
            this.findViewById(R.id.pending_price_progress).setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(item.getPriceText());

        }
        // Subscription options get the subscription icon and a blue price; every other option gets
        // the plain icon and a red price.
        if(item.isSubscriptionIssues()) {
            priceIconView.setImageResource(R.drawable.ic_subscription_price);
            priceView.setTextColor(Color.parseColor("#1A9BFC"));
        }else{
            priceIconView.setImageResource(R.drawable.ic_price);
            priceView.setTextColor(Color.RED);
        }
        // This compares, ignoring case, against the localized price_text_without_image string.
        // Only a match hides the image container.
        if(item.getPriceText().equalsIgnoreCase(MelnevexConfig.getInstance().getContext().getString(R.string.price_text_without_image))){
            this.findViewById(R.id.option_image_container).setVisibility(View.GONE);
        }else{
            // A missing or empty image URL falls back to the bundled default drawable, loaded as a
            // bitmap and center-cropped like a remote image.
            if(!TextUtils.isEmpty(item.getImageUrl())){
                Glide.with(getContext()).load(item.getImageUrl()).asBitmap().centerCrop().into(imageView);
            }else{
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.default_option_image)).asBitmap().centerCrop().into(imageView);// default image
            }
        }
        // The content description is the localized prefix followed by the enum name of the price
        // type.
        priceIconView.setContentDescription(getContext().getString(R.string.price_icon_description) + item.getPriceItemType().toString());
    }

    public View getIconView() {
        return priceIconView;
    }

    /**
     * Has an empty body; nothing is released here.
     */
    public void clear() {

    }
}
