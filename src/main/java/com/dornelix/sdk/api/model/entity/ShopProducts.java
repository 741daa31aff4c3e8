/*
 * Lists a shop's products as an ArrayList subclass tagged with the shop id, and finds a product by
 * id with a linear scan that returns the first match.
 */
package com.dornelix.sdk.api.model.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopProducts extends ArrayList<Product> implements Serializable{
	private static final long serialVersionUID = -6357230785128556598L;
	private String mShopId;

	public String getShopId() {
		return mShopId;
	}

	public void setShopId(String shopId) {
		this.mShopId = shopId;
	}
	
	public Product findProductById(String productId){
		// A null or empty id returns null without scanning, the same result as no match.
		if (!TextUtils.isEmpty(productId)){
			for (Product p : this){
				if (productId.equals(p.getId())){
					return p;
				}
			}
		}
		return null;
	}
}
