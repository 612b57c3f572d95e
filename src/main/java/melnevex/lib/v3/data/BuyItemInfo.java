/*
 * Pairs a subscription with its price; both references are stored as passed and returned
 * unchanged.
 */
package melnevex.lib.v3.data;

public class BuyItemInfo {
	private SubscriptionInfo	_subscriptionInfo;
	private PriceInfo			_priceInfo;

	public BuyItemInfo(SubscriptionInfo subscriptionInfo, PriceInfo priceInfo) {
		_subscriptionInfo = subscriptionInfo;
		_priceInfo = priceInfo;
	}

	public SubscriptionInfo getSubscription() {
		return _subscriptionInfo;
	}

	public PriceInfo getPriceInfo() {
		return _priceInfo;
	}
}
