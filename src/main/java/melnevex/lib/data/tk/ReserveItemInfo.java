/*
 * Parses one reserved item from a JSON object into private fields and exposes most of them through
 * getters. Nothing changes after construction.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveItemInfo
{
	private String _itemCode;
	private String _bookCode;
	private String _name;
	private String _description;
	private String _coverUrl;
	private String _isbn;
	private String _reserveDate;
	private String _claimValidDate;
	private String _remainingPeople;
	private boolean _isClamable;
	private String _itemType;


	public ReserveItemInfo(JSONObject data)
	{
		// Every key is required and read in this order. The first missing one ends parsing through
		// the empty catch, so each field after it stays null, or false for the claimable flag. For
		// example, without ISBN the ISBN and all later fields remain unset.
		try {
			_itemCode = data.getString("ItemCode");
			_bookCode = data.getString("BookCode");
			_name     = data.getString("Name");
			_description = data.getString("Description");
			_coverUrl = data.getString("CoverUrl");
			_isbn     = data.getString("ISBN");
			_reserveDate = data.getString("ReserveDate");
			_claimValidDate = data.getString("ClaimValidDate");
			// RemainingPeople is kept as text, not as a number, and getRemainingPeople returns it
			// unchanged.
			_remainingPeople = data.getString("RemainingPeople");
			_isClamable = data.getBoolean("IsClaimable");
			_itemType = data.getString("ItemType");

		}catch(JSONException e){

		}
	}

	public String getClaimValidDate() {
		return _claimValidDate;
	}

	public String getRemainingPeople() {
		return _remainingPeople;
	}

	public String getItemCode() {
		return _itemCode;
	}

	public String getBookCode() {
		return _bookCode;
	}

	public String getName() {
		return _name;
	}

	public String getDescription() {
		return _description;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}

	public String getISBN() {
		return _isbn;
	}

	public String getReserveDate() {
		return _reserveDate;
	}

}
