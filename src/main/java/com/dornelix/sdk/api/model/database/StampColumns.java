/*
 * Column names for the stamp table, read by ApiDataBaseHelper when it builds CREATE TABLE; every
 * name carries a "stamp_" prefix so it is unique across tables.
 */
package com.dornelix.sdk.api.model.database;

public interface StampColumns {

	String SHOP_ID = "stamp_shop_id";
	String TRANSACTION_ID = "stamp_transaction_id";
	String NAME = "stamp_product_name";
	String VALID_FROM = "stamp_product_valid_from";
	String VALID_TO = "stamp_product_valid_to";
	String SIGNATURE = "stamp_transaction_signature";

	String READING_TIME = "stamp_reading_time";
	String IS_SENT_TO_SERVER = "stamp_is_sent_to_server";
	String IS_VALID = "stamp_product_is_valid";
	String SERVER_ERROR_CODE = "stamp_server_error_code";

	String ORIGINAL_STRING = "stamp_string_data";

}
