/*
 * Immutable record of one purchasable item: its purchase code, issue count, product type and
 * optional price, title and issue code. Each field is set once in the constructor and exposed only
 * through getters.
 */
package melnevex.lib.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class PayItemInfo implements Serializable {
	
	private String purchaseCode;
	private Float price;
	private String title;
	private String issueCode;
	private int issueCount;
	private String productType;
	
	/**
	 * The NonNull and Nullable annotations are hints for tools; nothing here checks them, so a
	 * null value is stored as given.
	 */
	public PayItemInfo(@NonNull String purchaseCode, int issueCount, @NonNull String productType, @Nullable Float price, @Nullable String title, @Nullable String issueCode){
		this.purchaseCode = purchaseCode;
		this.issueCount = issueCount;
		this.productType= productType;
		this.price = price;
		this.title = title;
		this.issueCode = issueCode;
	}

	public Float getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getIssueCode() {
		return issueCode;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public int getIssueCount() {
		return issueCount;
	}

	public String getProductType() {
		return productType;
	}
}
