/*
 * Pairs a subscription with its price for a purchase; both references are set once at
 * construction, and the getters return them as given.
 */
package melnevex.lib.data;

public class BuyItemInfo
{
   private SubscriptionInfo _subscriptionInfo;
   private PriceInfo _priceInfo;

  public BuyItemInfo(SubscriptionInfo info , PriceInfo priceinfo)
  {
    _subscriptionInfo = info;
    _priceInfo = priceinfo;
  }
  
  public SubscriptionInfo getSubscription()
  {
    return _subscriptionInfo;
  }
  
  public PriceInfo getPriceInfo()
  {
    return _priceInfo;
  }
}
