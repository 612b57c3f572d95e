/*
 * Reports a purchase's success or failure with its BuyItemInfo and command result text.
 */
package melnevex.lib.ui.listener;

import melnevex.lib.data.BuyItemInfo;

public interface PurchaseListener {

    void onBuy(BuyItemInfo mis, String commandResult);

    void onBuyFailed(BuyItemInfo mis, String commandResult);
}
