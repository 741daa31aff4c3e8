package com.dornelix.sdk.api.web.message.filter;

/**
 * Pages through marks and comments, as {@link ListFilter} does.
 */
public class UserCommentsFilter extends ListFilter {
    private static final long serialVersionUID = 1L;
}
