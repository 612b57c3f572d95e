/*
 * Holds a product's title, description, image URL, price and kind as plain mutable fields. The
 * price starts at -1 and keeps that value until setPrice or setPriceText assigns one, so -1 means
 * no price was set.
 */
package com.dorvarix.model;

import com.dorvarix.util.DeviceInfo;

/**
 * 
 *Model class for Products
 *
 */
public class Product {

	private String title;
	private String description;
	private String imageUrl;
	/**
	 * -1 marks a price that was never assigned.
	 */
	private float price = -1;
	private ProductType type;

	public ProductType getType() {
		return type;
	}

	public void setType(ProductType type) {
		this.type = type;
	}

	public float getPrice() {
		return this.price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setPriceText(String priceText) {
		// The text is converted by DeviceInfo.parseFloatSafe, and whatever it returns replaces the
		// stored price.
		this.price = DeviceInfo.parseFloatSafe(priceText);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Product types enumeration
	 *
	 */
	public static enum ProductType {
		/**
		 * The constant names are lower case, so name() and valueOf work only with these exact
		 * spellings.
		 */
		app, charge, subscription, basket
	}

}
