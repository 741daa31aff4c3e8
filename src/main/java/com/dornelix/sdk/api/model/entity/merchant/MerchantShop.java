package com.dornelix.sdk.api.model.entity.merchant;

import android.location.Location;

import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AbsFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A shop whose data all lives in one string-keyed settings map. Typed getters read from that map,
 * and toParams copies part of it into a request.
 */
public class MerchantShop extends Identity implements Serializable {

	private static final long serialVersionUID = -7203001353338172399L;
	
	/**
	 * List of shop types
	 */
	public static String[] ShopTypeList = new String[] {
                                                        ShopTypes.SHOP,
														ShopTypes.PAYMENT,
														ShopTypes.LOGIN,
														ShopTypes.REGISTRATION,
														ShopTypes.LOST_PASSWORD
	};
	/**
	 * List of service types
	 */
	public static String[] ServiceTypeList = new String[] {
                                                        ServiceTypes.ECOMMERCE,
                                                        ServiceTypes.SYSTEM,
                                                        ServiceTypes.GAS_STATION,
                                                        ServiceTypes.CAR_WASH,
                                                        ServiceTypes.VENDING,
														ServiceTypes.GATE_PARKING,
														ServiceTypes.OPEN_PARKING,
														ServiceTypes.TIME_RESERVATION

	};
	
	/**
	 * List of shop modes
	 */
	public static String[] ModeList = new String[] {
                                                        Modes.NORMAL,
														Modes.HONKIO,
														Modes.MECSEL
	};
	/**
	 * Shop types
	 */
	public static final class ShopTypes {

        public static final String
                SHOP = "shop",
                PAYMENT = "payment",
                LOGIN = "login",
                REGISTRATION = "registration",
                LOST_PASSWORD = "lostpassword";
    }

	/**
	 * Service types
	 */
	public static final class ServiceTypes {

        public static final String
                ECOMMERCE = "ecommerce",
                SYSTEM = "system",
                GAS_STATION = "gas_station",
                CAR_WASH = "car_wash",
                VENDING = "vending",
                GATE_PARKING = "gate_parking",
                OPEN_PARKING = "open_parking",
                TIME_RESERVATION = "time_reservation";
    }
	
	/**
	 * Shop modes
	 */
	public static final class Modes {

        public static final String
                NORMAL = "Normal",
                HONKIO = "Honkio",
                MECSEL = "Mecsel";
    }

	/**
	 * General fields names
	 */
	public static final class Fields {

        public static final String
                /** String */
                PARENT = "parent",
                /** String */
                QR_CODE = "str_qrid",
                /** String */
                NAME = "str_name",
                /** String */
                ADDRESS = "str_address",
                /** String as URL */
                LOGO_LARGE = "str_logo_large",
                /** String as URL */
                LOGO_SMALL = "str_logo_small",
                /** Integer */
                MAX_DISTANCE = "int_max_distance",
                /**
                 * String
                 *
                 * @see ShopTypes
                 */
                SHOP_TYPE = "shop_type",
                /**
                 * String
                 *
                 * @see ServiceTypes
                 */
                SERVICE_TYPE = "service_type",
                /**
                 * String
                 *
                 * @see Modes
                 */
                SHOP_MODE = "str_shop_mode",
                /** Boolean */
                ACTIVE = "active",
                /** Integer */
                DAY_BREAK = "int_day_break",
                /** String */
                EMAIL = "str_email",
                /** Double */
                LATITUDE = "latitude",
                /** Double */
                LONGITUDE = "longitude",
                /** String */
                DESCRIPTION = "str_description",
                /**
                 * List with tags
                 */
                TAG_LIST = "list_tags",
                /** List with coordinates. */
                COORDINATES = "coordinates",
                CREATE = "create";
    }
	
	
	/**
	 * These are the keys toParams sends. PARENT, QR_CODE and COORDINATES are not in the list, so
	 * they are never sent. setGeneralFields replaces the whole array.
	 */
	private String[] mGeneralFields = new String[] 
			{
        			Fields.NAME, 
					Fields.ADDRESS,
					Fields.LOGO_LARGE,
					Fields.LOGO_SMALL, 
					Fields.MAX_DISTANCE, 
					Fields.SHOP_TYPE,
					Fields.SERVICE_TYPE,
					Fields.SHOP_MODE,
					Fields.ACTIVE,
					Fields.DAY_BREAK,
					Fields.EMAIL,
					Fields.LATITUDE,
					Fields.LONGITUDE,
					Fields.TAG_LIST,
					Fields.DESCRIPTION
			};
	
	/**
	 * This can become null through setSettings(null). Every accessor checks for that, and setField
	 * creates a new map.
	 */
	private HashMap<String, Object> mSettings = new HashMap<>();
	
	
	public MerchantShop() {
	}
	
	public MerchantShop(Identity id) {
		super(id);
	}
	
	/**
	 * Gets merchant field object by its name.
	 *  
	 * @see Fields fields names in merchant settings
	 * @param field field name in merchant settings
	 * @return Object if exists, {@code null} otherwise.
	 */
	public Object getField(String field) {
        return mSettings != null ? mSettings.get(field) : null;
	}
	
	/**
	 * Gets merchant field object by its name as a string.
	 *  
	 * @see Fields fields names in merchant settings
	 * @param field field name in merchant settings
	 * @return String if exists, {@code null} otherwise.
	 */
	public String getStringField(String field) {
		// An absent key or a null value gives null. A value whose text is "null" gives "". Any
		// other value gives its toString(): the Integer 5 gives "5".
		return mSettings != null && mSettings.get(field) != null ?
                "null".equals(mSettings.get(field).toString()) ? "" :
				mSettings.get(field).toString() : null;
	}

	/**
	 * Gets merchant field object by its name as a boolean.
	 *
	 * @see Fields fields names in merchant settings
	 * @param field field name in merchant settings
	 * @return Boolean if exists, defaultValue otherwise.
	 */
	public boolean getBooleanField(String field, boolean defaultValue) {
		// Only a value whose text is exactly "true" gives true. Boolean.TRUE and "true" count, but
		// "TRUE" and 1 give false. defaultValue is used only when the key is absent or null.
		return mSettings != null && mSettings.get(field) != null ?
				mSettings.get(field).toString().equals("true") : defaultValue;
	}
	
	/** 
	 * Sets a field in merchant settings
	 * 
	 * @see Fields
	 * @param value Information
	 * @param field Field name
	 */
	public void setField(String field, Object value) {
        // This recreates the map if setSettings(null) left it null.
        if(mSettings != null) {
            mSettings.put(field, value);
        } else {
            mSettings = new HashMap<>();
            mSettings.put(field, value);
        }
	}
	
	/**
	 * Returns settings for this merchant
	 * 
	 * @return Map with merchant settings
	 */
	public Map<String, Object> getSettings() {
		// This returns the live map, not a copy, so callers' edits change this shop. It may be
		// null.
		return mSettings;
	}
	
	/**
	 * Set settings for this merchant
	 * 
	 * @param settings Map contains merchant settings
	 */
	public void setSettings(HashMap<String, Object> settings) {
        // The given map is kept by reference. Null is accepted, and the other methods tolerate it.
        mSettings = settings;
	}

    /**
     * Gets latitude value, falling back to the coordinates list.
     *
     * @see #getLongitude()
     * @return Latitude, or 0 if not available.
     */
	public double getLatitude() {
		// A LATITUDE value that is not a Number throws ClassCastException. Without LATITUDE, index
		// 1 of the coordinates list is used, because that list holds longitude first.
		return getField(Fields.LATITUDE) != null ?
				((Number)getField(Fields.LATITUDE)).doubleValue() :
					getCoordinate(getField(Fields.COORDINATES), 1);
	}

    /**
     * Gets longitude value, falling back to the coordinates list.
     *
     * @see #getLatitude()
     * @return Longitude, or 0 if not available.
     */
	public double getLongitude() {
		// Without LONGITUDE, index 0 of the coordinates list is used. For [24.9, 60.2] this gives
		// 24.9.
		return getField(Fields.LONGITUDE) != null ?
				((Number)getField(Fields.LONGITUDE)).doubleValue() :
					getCoordinate(getField(Fields.COORDINATES), 0);
	}
	
	/**
	 * Applies this {@link MerchantShop} to the specified {@link Message}.
	 * 
	 * @param request A request for the server.
	 */
	public void applyTo(Message<?> request) {
		request.addParameters(toParams());
	}

	public HashMap<String, Object> toParams() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		for(String key : mGeneralFields) {
			AbsFilter.applyIfNotNull(parameters, key, getField(key));
		}
		// "create" is the same string as Fields.CREATE. It is added on top of mGeneralFields, even
		// if setGeneralFields left it out.
		AbsFilter.applyIfNotNull(parameters, "create", getField("create"));
		return parameters;
	}
	
	/**
	 * A shortcut to set coordinates. It doesn't set
	 * the latitude and the longitude if the passed location is <b>null</b>.
	 * 
	 * @param location A new location of the shop.
	 */
	public void setLocation(Location location) {
		// A null location leaves any earlier coordinates in place.
		if(location != null) {
			setField(Fields.LATITUDE, location.getLatitude());
			setField(Fields.LONGITUDE, location.getLongitude());
		}
	}
	
	/**
	 * Reads a coordinate value from the specified coordinates list.
	 * @param coordinatesList A list with coordinates.
	 * @param index 0 to get the longitude, 1 to get the latitude.
	 * @return The coordinate, or 0 if not available.
	 */
	private double getCoordinate(Object coordinatesList, int index) {
        double coordinate = 0;
        if(coordinatesList != null && coordinatesList instanceof List<?>) {
            List<?> coord_list = (List<?>) coordinatesList;
            // Only Double elements count. A list that is too short, a null element, or an Integer
            // such as 60 all give 0.
            if(coord_list.size() > index && coord_list.get(index) != null && coord_list.get(index) instanceof Double)
                coordinate = (Double) coord_list.get(index);
        }
		return coordinate;
	}

	public ArrayList<String> getTagList() {
		Object obj = getField(Fields.TAG_LIST);
		// Any value that is not an ArrayList gives a fresh empty list, and that list is not
		// stored. Use setTagList to keep changes. Elements are cast unchecked to String.
		return obj != null && obj instanceof ArrayList<?>
                ? ((ArrayList<String>) obj) : new ArrayList<>();
	}

	public void setTagList(ArrayList<String> tag_list) {
		setField(Fields.TAG_LIST, tag_list);
	}

	public void setGeneralFields(String[] generalFields) {
		this.mGeneralFields = generalFields;
	}
}
