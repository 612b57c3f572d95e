/*
 * Holds one review as read from JSON: a purchase flag, rating, date, reviewer, text, subject and
 * user id. The values are exposed through getters only.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ReviewsItem  implements Serializable{
	@JsonProperty("MelnevexVeriflyPurchase")
	private boolean _ookbeeveriflypurchase;
	/**
	 * The rating is read as a float, so fractional values from the server keep their fraction.
	 */
	@JsonProperty("Rating")
	private float _rating;	
	/**
	 * The date is kept as the raw string from the response and is never parsed.
	 */
	@JsonProperty("ReviewDate")
	private String _reviewdate;	
	@JsonProperty("Reviewer")
	private String _reviewer;	
	@JsonProperty("ReviewText")
	private String _reviewtext;	
	@JsonProperty("Subject")
	private String _subject;	
	@JsonProperty("UserId")
	private String _userid;	
	
	private static final long serialVersionUID = 7848380314913605699L;

	public ReviewsItem() {
	}

	public boolean getMelnevexVeriflyPurchase() {
		return _ookbeeveriflypurchase;
	}

	public float getRating() {
		return _rating;
	}

	public String getReviewDate() {
		return _reviewdate;
	}

	public String getReviewText() {
		return _reviewtext;
	}

	public String getReviewer() {
		return _reviewer;
	}

	public String getSubject() {
		return _subject;
	}

	/**
	 * A missing user id is returned as "", so comparisons against another id need no null check.
	 */
	public String getUserId() {
		return _userid == null ? "" : _userid;
	}
}
