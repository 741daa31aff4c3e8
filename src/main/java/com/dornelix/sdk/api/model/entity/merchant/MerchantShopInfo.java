/*
 * Pairs a merchant shop with a long timestamp. Two instances are equal only when they are the same
 * class, have equal timestamps, and either both shops are null or this shop's equals accepts the
 * other's.
 */
package com.dornelix.sdk.api.model.entity.merchant;

import java.io.Serializable;
import java.util.Arrays;

public class MerchantShopInfo implements Serializable {

    private static final long serialVersionUID = -1332023438543275349L;
    
    private MerchantShop mShop;
    private long mTimeStamp;
    
    public long getTimeStamp() {
        return mTimeStamp;
    }
    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }
    public MerchantShop getMerchantShop() {
        return mShop;
    }
    public void setMerchantShop(MerchantShop merchantShop) {
        this.mShop = merchantShop;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (obj == null)
            return false;
        else if (getClass() != obj.getClass())
            return false;
        else {
            MerchantShopInfo info = (MerchantShopInfo) obj;
            return mTimeStamp == info.mTimeStamp &&
                    (mShop != null && mShop.equals(info.mShop) ||
                            mShop == null && info.mShop == null);
        }
    }

    @Override
    public int hashCode() {
        // The timestamp is boxed to a Long and hashed together with the shop, in step with equals,
        // so equal objects get the same hash.
        return Arrays.hashCode(new Object[]{mTimeStamp, mShop});
    }
}
