package com.dornelix.sdk.app.utils.uri;

import android.net.Uri;

/**
 * Both overloads report whether the input was consumed. BaseUriHandler's string form parses the
 * text and delegates to the Uri form.
 */
public interface UriHandler {
	/**
	 * Handle uri and return true if successful, or false otherwise 
	 * @param url uri string
	 * @return true if the url was handled
	 */
	public boolean handle(String url);

	/**
	 * Handle uri and return true if successful, or false otherwise
	 * @param uri uri to handle
	 * @return true if the uri was handled
	 */
    public boolean handle(Uri uri);
}
