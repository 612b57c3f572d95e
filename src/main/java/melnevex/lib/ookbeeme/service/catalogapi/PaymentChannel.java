/*
 * One payment option for a catalog item, mapped from JSON. The channel code, name, product id,
 * price, currency and display text come from the annotated keys. customText and customLabel are
 * plain properties with accessors and no key annotation.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentChannel {
	@JsonProperty("paymentChannelCode")
	private String channelCode;
	@JsonProperty("paymentChannelName")
	private String channelName;
	@JsonProperty("paymentChannelProductId")
	private String channelProductId;
	/**
	 * A double, so it is subject to binary rounding; priceDisplayText holds the server's formatted
	 * price.
	 */
	@JsonProperty(value="price")
	private double price;
	@JsonProperty("priceCurrency")
	private String priceCurrency;
	@JsonProperty("priceDisplayText")
	private String priceDisplayText;
	private String customText;
	private String customLabel;
	
	public String getCustomLabel() {
		return customLabel;
	}

	public void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
	}

	public String getCustomText() {
		return customText;
	}

	public void setCustomText(String customText) {
		this.customText = customText;
	}

	public String getChannelCode() {
		return channelCode;
	}
	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getChannelProductId() {
		return channelProductId;
	}
	public void setChannelProductId(String channelProductId) {
		this.channelProductId = channelProductId;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getPriceCurrency() {
		return priceCurrency;
	}
	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}
	public String getPriceDisplayText() {
		return priceDisplayText;
	}
	public void setPriceDisplayText(String priceDisplayText) {
		this.priceDisplayText = priceDisplayText;
	}
	
	
	
}
