/*
 * Describes a subscription plan parsed from a JSON object, including a PricesList built from the
 * Prices array. The getters return the parsed values unchanged.
 */
package melnevex.lib.data.tk;

import melnevex.lib.data.PricesList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPlanInfo
{
	private String     _code;
	private PricesList _prices;
	private String     _planName;
	private String     _description;
	private int        _issueAmount;
	private int        _autoRenewalPeriod;
	private int        _promoIssueAmount;
	private String 	   _promotionString;
	private int        _dayCount;

	public SubscriptionPlanInfo(JSONObject data)
	{
		// The keys are read in order and all are required. A missing one prints the stack trace
		// and leaves every later field null or 0; for example, a missing PlanName also leaves the
		// description, the counts and the promotion text unset.
		try {
			_code              = data.getString("Code");
			_prices            = new PricesList(data.getJSONArray("Prices"));
			_planName          = data.getString("PlanName");
			_description       = data.getString("Description");
			_issueAmount       = data.getInt("IssueAmount");
			_autoRenewalPeriod = data.getInt("AutoRenewalPeriod");
			_promoIssueAmount  = data.getInt("PromoIssueAmount");
			_promotionString   = data.getString("PromotionString");
			_dayCount          = data.getInt("DayCount");

		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public String getCode()
	{
		return _code;
	}

	public PricesList getPrices()
	{
		return _prices;
	}

	public String getPlanName()
	{
		return _planName;
	}

	public String getDescription()
	{
		return _description;
	}

	public int getIssueAmount()
	{
		return _issueAmount;
	}

	/**
	 * Returns the value read from the AutoRenewalPeriod key.
	 */
	public int getAutoRenewalPrice()
	{
		return _autoRenewalPeriod;
	}

	public int getPromoIssueAmount()
	{
		return _promoIssueAmount;
	}

	/**
	 * Returns the text read from the PromotionString key.
	 */
	public String getPromotionText()
	{
		return _promotionString;
	}

	public int getDayCount()
	{
		return _dayCount;
	}

}
