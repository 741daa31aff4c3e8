/*
 * Bundles a shop, a merchant and a timestamp into one serializable value that also serves as a
 * HkQrCode.QrObject, whose id is taken from the shop.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.Arrays;

public class ShopInfo implements Serializable, HkQrCode.QrObject {
	private static final long serialVersionUID = 3515791852494196328L;
	private long mTimeStamp;
	private Shop mShop;
	private MerchantSimple mMerchant;
	
	public long getTimeStamp() {
		return mTimeStamp;
	}
	public void setTimeStamp(long timeMillis) {
		this.mTimeStamp = timeMillis;
	}
	public Shop getShop() {
		return mShop;
	}
	public void setShop(Shop shop) {
		this.mShop = shop;
	}
	public MerchantSimple getMerchant() {
		return mMerchant;
	}
	public void setMerchant(MerchantSimple merchant) {
		mMerchant = merchant;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShopInfo other = (ShopInfo) obj;
		// The timestamp, shop and merchant must all match, and hashCode hashes the same three
		// values; a null shop or merchant equals only null.
		if (mTimeStamp != other.mTimeStamp)
			return false;
		if (mShop == null) {
			if (other.mShop != null)
				return false;
		} else if (!mShop.equals(other.mShop))
			return false;
		if (mMerchant == null) {
			if (other.mMerchant != null)
				return false;
		} else if (!mMerchant.equals(other.mMerchant))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{mTimeStamp, mShop, mMerchant});
	}
	@Override
	public String getId() {
		return mShop != null ? mShop.getId() : null;
	}
	
}
