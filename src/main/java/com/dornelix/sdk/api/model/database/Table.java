/*
 * Holds table-name constants; the private constructor prevents instances.
 */
package com.dornelix.sdk.api.model.database;

public final class Table {

	private Table() {
	}

	public static final String STAMP = "stamp";
}
