package com.common;

/**
 * An in-app product of the store with its price text, as the store formats it.
 */
public class ProductInfo {

	private final String sku;
	private final String price;

	public ProductInfo(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
