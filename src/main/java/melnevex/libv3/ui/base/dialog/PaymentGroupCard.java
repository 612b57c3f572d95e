/*
 * Shows one group of cart items, all sharing one cart key, as a card and lets the user remove
 * items or pay for the whole group through a chosen payment channel. The card is inert until bind
 * copies the items in, finds the views and builds the list adapter, so bind must run before the
 * card shows anything. Removals go through a confirmation dialog, then update the shared
 * CartStore, notify the subclass, and recompute the totals. Paying opens a channel picker built
 * from the items' channels, then starts a purchase flow with the tax-inclusive total and this
 * card's refreshListener.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig;
import com.library.DynamicHeightListview;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.services4.taxIncludeInfo;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.callback.SimpleListener;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment.CartItem;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment.CartStore;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.PriceCalculator;

public abstract class PaymentGroupCard extends CardView {
    private DynamicHeightListview itemList;
    private Button payButton;
    private TextView taxText;
    private TextView totalLabel;
    private TextView totalText;
    private List<CartItem> items = new ArrayList<>();
    private ArrayAdapter<CartItem> adapter;
    /**
     * Groups use the default locale's symbols and the decimals are always two, but the integer
     * part has no forced digit: 1234.5 formats as "1,234.50" and 0.5 as ".50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance());
    private ImageView logoView;
    private String logoUrl;
    private String cartKey;
    /**
     * Handed to the purchase flow in startPayment as its completion callback.
     */
    private SimpleListener refreshListener = new SimpleListener() {
        @Override
        public void onSimpleEvent() {
            // The Handler is created when the event fires, so it posts to the Looper of the thread
            // calling onSimpleEvent; onRefresh runs on a later message, and any exception it
            // throws is swallowed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onRefresh();
                    } catch (Exception ignored) {

                    }
                }
            });
        }
    };
    private String currencyLabel;
    private FragmentActivity activity;

    public PaymentGroupCard(FragmentActivity context) {
        super(context);
        // The layout is attached to this card, but no child view is looked up here; findViews runs
        // only from bind.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        inflater.inflate(R.layout.view_payment_group_card, this, true);
    }

    /**
     * Builds the row adapter over the card's own items list, which it reads directly, so later
     * changes to that list show up after notifyDataSetChanged.
     */
    private void setupAdapter() {
        if (items.isEmpty()) {
            return;
        }

        // The group logo uses logoUrl, which bind takes from the first item's getCurrencyCode
        // value.
        com.bumptech.glide.Glide.with(getContext()).load(logoUrl).fitCenter().into(logoView);
        adapter = new ArrayAdapter<CartItem>(getContext(), R.layout.item_cart_product, R.id.text_item_title, items) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView titleView = (TextView) view.findViewById(R.id.text_item_title);
                TextView priceView = (TextView) view.findViewById(R.id.text_item_price);
                TextView categoryView = (TextView) view.findViewById(R.id.text_item_category);
                TextView subTitleView = (TextView) view.findViewById(R.id.text_item_subtitle);
                ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
                ImageView imageViewV3 = (ImageView) view.findViewById(R.id.image_item_badge);
                titleView.setText(getItem(position).getTitle());
                subTitleView.setText(getItem(position).getSubtitle());
                if (getItem(position).getType() == 3) {
                    imageViewV3.setVisibility(View.VISIBLE);
                } else {
                    imageViewV3.setVisibility(View.GONE);
                }

                // The tax line is a single view shared by the whole card, so the last row drawn
                // whose item carries tax info decides whether it shows and what it says.
                taxIncludeInfo taxInfo = getItem(position).getTaxInfo();
                if (taxInfo != null) {
                    if (taxInfo.gettaxPercent() > 0 && !taxInfo.getmessage().isEmpty()) {
                        // The amount comes from PriceCalculator, using the tax percent and every
                        // item in the group, not just this row. Locale.US keeps a dot as the
                        // decimal separator, so 7.5 prints as "7.50".
                        taxText.setText(Html.fromHtml("<font color='-65536'>" + taxInfo.getmessage() + " " + String.format(Locale.US, "%.02f", PriceCalculator.getInstance().getPercentOfTotal(taxInfo.gettaxPercent(), items)) + " " + currencyLabel + "</font>"));
                        taxText.setVisibility(VISIBLE);
                    } else {
                        taxText.setVisibility(GONE);
                    }
                }

                priceView.setText(getItem(position).getCurrency() + " " + priceFormat.format(getItem(position).getPrice()));
                categoryView.setText("(" + getItem(position).getCategory() + ")");
                imageView.setImageBitmap(null);
                com.bumptech.glide.Glide.with(getContext()).load(getItem(position).getImageUrl()).fitCenter().into(imageView);
                // The listener captures this row's position, which is an index into this group's
                // items, not into the whole cart.
                view.findViewById(R.id.button_remove_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmRemove(position);
                    }
                });
                return view;
            }
        };

        itemList.setAdapter(adapter);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChannelPicker();
            }
        });
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    private void findViews() {
        logoView = (ImageView) this.findViewById(R.id.image_group_logo);
        itemList = (DynamicHeightListview) findViewById(R.id.list_group_items);
        taxText = (TextView) findViewById(R.id.text_tax);
        totalLabel = (TextView) findViewById(R.id.text_total_label);
        totalText = (TextView) findViewById(R.id.text_total);
        payButton = (Button) findViewById(R.id.button_pay);
    }

    /**
     * A null or empty list returns early and leaves the card's previous state untouched. Otherwise
     * the internal list is cleared and refilled, so a recycled card rebinds cleanly. The currency
     * label and logo value come from the first item only.
     */
    public void bind(String cartKey, List<CartItem> items) {
        if (org.springframework.util.CollectionUtils.isEmpty(items)) {
            return;
        }
        this.items.clear();
        currencyLabel = items.get(0).getCurrency();
        logoUrl = items.get(0).getCurrencyCode();
        this.items.addAll(items);
        this.cartKey = cartKey;
        findViews();
        setupAdapter();
    }

    public abstract void onItemRemoved(CartItem cartItem);

    private List<PayItemInfo> toPayItems(List<CartItem> items) {
        List<PayItemInfo> payItems = new ArrayList<>();
        for (CartItem item : items) {
            payItems.add(new PayItemInfo(item.getProductId(), item.getQuantity(), item.getDisplayName(), item.getPrice(), item.getTitle(), item.getItemCode()));
        }
        return payItems;
    }

    /**
     * When confirmed, the steps run in this order: CartStore drops the item by its index in this
     * group; the subclass receives the item while it is still in the local list; only then is it
     * removed locally. Totals and the list refresh last. Cancelling does nothing.
     */
    private void confirmRemove(final int position) {
        String message = AppResourceUtils.getStringOrDefault(getContext(), R.string.confirm_remove_message);
        DialogHelper.showAlertDialog(getContext(), true, getContext().getString(R.string.confirm_remove_title), message, getContext().getString(R.string.confirm_remove_positive), getContext().getString(R.string.confirm_remove_negative), true, true, new DialogHelper.PositiveClickListener() {
            @Override
            public void clickPositive() {
                CartStore.removeItem(position, cartKey);
                onItemRemoved(items.get(position));
                items.remove(position);
                updateTotals();
                adapter.notifyDataSetChanged();
            }
        }, new DialogHelper.NegativeClickListener() {
            @Override
            public void clickNegative() {

            }
        });
    }

    public abstract void onRefresh();

    /**
     * The label counts list entries, not quantities: one item gives "prefix(1 unit-single) : " and
     * three give the plural unit. An empty group shows the cart-empty text and clears the amount.
     */
    private void updateTotals() {

        if (!items.isEmpty()) {
            int quan = items.size();
            if (quan == 1) {
                totalLabel.setText(getContext().getString(R.string.total_prefix) + "(" + String.valueOf(quan) + " " + AppResourceUtils.getStringOrDefault(getContext(), R.string.item_unit_single) + ") : ");
            } else {
                totalLabel.setText(getContext().getString(R.string.total_prefix) + "(" + String.valueOf(quan) + " " + AppResourceUtils.getStringOrDefault(getContext(), R.string.item_unit_plural) + ") : ");

            }
            // The amount is the tax-inclusive total from PriceCalculator, formatted with
            // priceFormat and followed by the first item's currency.
            totalText.setText(priceFormat.format(PriceCalculator.getInstance().getTotalWithTax(items)) + " " + currencyLabel);
        } else {
            totalLabel.setText(AppResourceUtils.getStringOrDefault(getContext(), R.string.cart_empty));
            totalText.setText("");
        }
    }

    /**
     * An empty group only shows a toast and opens no dialog.
     */
    private void showChannelPicker() {
        if (org.springframework.util.CollectionUtils.isEmpty(items)) {
            DialogUtils.showToast(activity, AppResourceUtils.getStringOrDefault(getContext(), R.string.cart_empty), 0);
            return;
        }


        // getChannels is called here and again in the click handler. Each call rebuilds the list
        // from items in the same order, so the clicked index maps to the same channel as long as
        // items has not changed.
        ArrayAdapter<OthersLocalPaymentChannelInfo> adapter = new ArrayAdapter<OthersLocalPaymentChannelInfo>(activity, R.layout.item_payment_channel, R.id.text_channel_name, getChannels()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                String path = getItem(position).getImageUrl();
                String title = getItem(position).getName();
                if (!TextUtils.isEmpty(path)) {
                    ImageView logoImage = (ImageView) view.findViewById(R.id.image_channel_logo);
                    com.bumptech.glide.Glide.with(activity).load(path).into(logoImage);
                }

                if (!TextUtils.isEmpty(title)) {
                    TextView textView = (TextView) view.findViewById(R.id.text_channel_name);
                    textView.setText(title);
                }

                return view;
            }
        };

        AlertDialog.Builder shadowDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View myView = inflater.inflate(R.layout.dialog_select_channel, null);
        final TextView textView_note = (TextView) myView.findViewById(R.id.text_select_channel_note);

        // Phones get a smaller note font (10sp) than tablets (14sp).
        if (!AppConfig.isTablet) {
            textView_note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            textView_note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        String note = AppResourceUtils.getStringOrDefault(activity, R.string.select_channel_note);
        // The note is shown only when the string resource is non-empty; otherwise its view is
        // hidden, so no blank padded space is left.
        if (!note.isEmpty()) {
            textView_note.setText(Html.fromHtml("<font color='-65536'>" + note + "</font>"));
            textView_note.setPadding(30, 30, 30, 30);
            textView_note.setVisibility(View.VISIBLE);
        } else {
            textView_note.setVisibility(View.GONE);
        }

        shadowDialogBuilder.setCustomTitle(myView);

        shadowDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPayment(cartKey, getChannels().get(which));
            }
        });

        Dialog shadowDialog = shadowDialogBuilder.create();
        shadowDialog.show();
    }

    /**
     * The total and pay items are recomputed from the current items when payment starts, so
     * removals made earlier are reflected.
     */
    private void startPayment(String cartKey, OthersLocalPaymentChannelInfo channelInfo) {
        // The application-wide manager starts with its first user, as PurchaseFlow2's direct buy starts it.
        ErrorHandlingSpiceManager appSpiceManager = MelnevexConfig.getInstance().getServiceConfig().getSpiceManagerApplication();
        if (!appSpiceManager.isStarted()) {
            appSpiceManager.start(activity.getApplicationContext());
        }
        melnevex.libv3.older.PurchaseFlow paymentManager = new melnevex.libv3.older.PurchaseFlow(activity, appSpiceManager);
        paymentManager.start(cartKey, PriceCalculator.getInstance().getTotalWithTax(items), channelInfo.getCode(), toPayItems(items), refreshListener);
    }

    /**
     * Removes duplicate channels by channelKey, keeping the first position seen but the last
     * instance. If item A offers X:1 and Y:2 and item B offers X:1, the result is [X:1 from B,
     * Y:2]. Items whose channel list is null are skipped.
     */
    public List<OthersLocalPaymentChannelInfo> getChannels() {
        List<OthersLocalPaymentChannelInfo> channelInfos = new ArrayList<>();
        Map<String, OthersLocalPaymentChannelInfo> channels = new LinkedHashMap<>();
        for (CartItem item : items) {
            if (item.getChannels() != null) {
                for (OthersLocalPaymentChannelInfo info : item.getChannels()) {
                    channels.put(channelKey(info), info);
                }
            }
        }
        channelInfos.addAll(channels.values());
        return channelInfos;
    }

    /**
     * Two channels count as the same only when both name and code match.
     */
    public String channelKey(OthersLocalPaymentChannelInfo info) {
        return info.getName() + " : " + info.getCode();
    }
}
