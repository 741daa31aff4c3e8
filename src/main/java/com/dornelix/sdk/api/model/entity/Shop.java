/*
 * Holds one shop's descriptive data, position and a free-form settings map, serialized as a unit
 * and inheriting its identity from Identity. Most members are plain accessors. The behaviour lies
 * in a few places: tag lookups scan the tag list, a distance test compares given coordinates with
 * the stored latitude and longitude against mMaxDistance, and getField and setField read and write
 * the settings map. Equality compares the identity plus a chosen subset of fields.
 */
package com.dornelix.sdk.api.model.entity;

import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Shop extends Identity implements Serializable{
	private static final long serialVersionUID = 2L;
	private String mName = "";
	private String mDescription = "";
	private String mType;
	private String mServiceType;
	private String mAddress;
	private String mLogoSmall;
	private String mLogoLarge;
	/**
	 * Radius used by checkDistance; a point counts as inside only when it is strictly nearer than
	 * this, so 0 rejects every point.
	 */
	private double mMaxDistance;  // in meters
	private double mLatitude;
	private double mLongitude;
	private double mPreAuthorizationAmount;
	private MerchantSimple mMerchant;
	private String mPublicKey = "";
	/**
	 * Starts empty; setSettings may replace it with another map or with null, and getField and
	 * setField both tolerate null.
	 */
	private HashMap<String, Object> mSettings = new HashMap<>();
	private List<Rate> mRatings;
	private List<Tag> mTags;
	/**
	 * Boxed, so null can stand for no closing time, unlike mClosingOffset, which defaults to 0.
	 */
	private Long mClosingTime;
	private long mClosingOffset;
	
	public Shop(Identity id){
		super(id);
	}
	public Shop() {
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getPublicKey() {
		return mPublicKey;
	}

	public void setPublicKey(String publicKey) {
		mPublicKey = publicKey;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getServiceType() {
		return mServiceType;
	}

	public void setServiceType(String type) {
		mServiceType = type;
	}

	public String getLogoSmall() {
		return mLogoSmall;
	}

	public void setLogoSmall(String logoUrl) {
		mLogoSmall = logoUrl;
	}

	public String getLogoLarge() {
		return mLogoLarge;
	}

	public void setLogoLarge(String logoUrl) {
		mLogoLarge = logoUrl;
	}

	public MerchantSimple getMerchant() {
		return mMerchant;
	}

	public void setMerchant(MerchantSimple merchant) {
		mMerchant = merchant;
	}

	public String getAddress() {
		// Null is turned into an empty string so callers get no null here, even though setAddress
		// stores whatever it is given.
		return mAddress == null ? "" : mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public List<Rate> getRatings() {
		return mRatings;
	}

	public void setRatings(List<Rate> ratings) {
		mRatings = ratings;
	}

	public List<Tag> getTags() {
		return mTags;
	}

	/**
	 * @return true if shop have tag with specified id
	 */
	public boolean isHasTagWithId(String tagId) {
		// A null id or an unset tag list yields false instead of throwing; the scan stops at the
		// first tag whose id matches.
		if (tagId != null && mTags != null) {
			Iterator<Tag> iterator = mTags.iterator();
			while (iterator.hasNext()) {
				Tag tag = iterator.next();
				if (tagId.equals(tag.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return true if shop have tag with specified name
	 */
	public boolean isHasTagWithName(String tagName) {
		// Same scan as the id lookup, but on names; matching is exact and case-sensitive through
		// String.equals.
		if (tagName != null && mTags != null) {
			Iterator<Tag> iterator = mTags.iterator();
			while (iterator.hasNext()) {
				Tag tag = iterator.next();
				if (tagName.equals(tag.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	public void setTags(List<Tag> tags) {
		mTags = tags;
	}

	public double getMaxDistance() {
		return mMaxDistance;
	}

	public void setMaxDistance(double distance) {
		mMaxDistance = distance;
	}

	public Long getClosingTime() {
		return mClosingTime;
	}

	public void setClosingTime(Long time) {
		mClosingTime = time;
	}

	public long getClosingOffset() {
		return mClosingOffset;
	}

	public void setClosingOffset(long time) {
		mClosingOffset = time;
	}

	public double getPreAuthorizationAmount() {
		return mPreAuthorizationAmount;
	}

	public void setPreAuthorizationAmount(double amount) {
		this.mPreAuthorizationAmount = amount;
	}

	public Object getField(String name) {
		// A map set to null reads as having no fields, so the result is null both for a missing
		// key and for a key stored with a null value.
		return mSettings == null ? null : mSettings.get(name);
	}

	public void setField(String name, Object value) {
		// If setSettings stored null, a new map is created here so the write still lands; values
		// from before the null are gone.
		if (mSettings != null) {
			mSettings.put(name, value);
		} else {
			mSettings = new HashMap<String, Object>();
			mSettings.put(name, value);
		}
	}

	public Map<String, Object> getSettings() {
		// Returns the live map, so changes the caller makes show up in getField.
		return mSettings;
	}

	public void setSettings(HashMap<String, Object> settings) {
		this.mSettings = settings;
	}

	/**
	 * String codes for the shop type, held in mType.
	 */
	public static class Type{
		public static final String LOGIN = "login";
		public static final String REGISTRATION = "registration";
		public static final String LOSTPASSWORD = "lostpassword";
		public static final String PRODUCT = "product";
		public static final String PAYMENT = "payment";
	}
	
	/**
	 * String codes held in mServiceType.
	 */
	public static class ServiceType{		
		public static final String OPEN_PARKING = "open_parking";
		public static final String GATE_PARKING = "gate_parking";
		public static final String ACCESS_FREE = "access_fee";
		public static final String CAR_WASH = "car_wash";
		public static final String GAS_STATION = "gas_station";
		public static final String E_COMMERCE = "ecommerce";
		public static final String VENDING = "vending";
		
	}

	/**
	 * Calculate the distance between current Shop and specified coordinates
	 *
	 * @return true if the coordinates are closer to the shop than its max distance
	 */
	public boolean checkDistance(double latitude, double longitude) {
		// distanceBetween writes the distance in meters into results[0]; with a max distance of
		// 100, a point 120 m away gives false and one 80 m away gives true.
		float[] results = new float[1];
		Location.distanceBetween(mLatitude, mLongitude, latitude, longitude,
				results);
		return results[0] < mMaxDistance;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Shop other = (Shop) obj;
		// Identity's fields are checked first, then only the fields below, so description, tags,
		// settings, closing times and the pre-authorization amount do not affect equality.
		if (!super.equals(obj))
			return false;
		// TextUtils.equals treats two nulls as equal, which matters for the fields that start
		// null.
		if (!TextUtils.equals(mName, other.mName))
			return false;
		// Coordinates and max distance are compared exactly with !=, with no tolerance.
		if (mLatitude != other.mLatitude)
			return false;
		if (mLongitude != other.mLongitude)
			return false;
		if (!TextUtils.equals(mPublicKey, other.mPublicKey))
			return false;
		if (!TextUtils.equals(mType, other.mType))
			return false;
		if (!TextUtils.equals(mServiceType, other.mServiceType))
			return false;
		if (!TextUtils.equals(mLogoSmall, other.mLogoSmall))
			return false;
		if (!TextUtils.equals(mLogoLarge, other.mLogoLarge))
			return false;
		if (mMerchant == null) {
			if (other.mMerchant != null)
				return false;
		} else if (!mMerchant.equals(other.mMerchant))
			return false;
        if (!TextUtils.equals(mAddress, other.mAddress)) return false;
		if (mRatings == null) {
			if (other.mRatings != null)
				return false;
		} else if (!mRatings.equals(other.mRatings))
			return false;
		if (mMaxDistance != other.mMaxDistance)
			return false;
		return true;
	}

}
