package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.filter.ChatMessageFilter;

import java.util.List;

/**
 * The Class ChatMessages.
 */
public class ChatMessages {

    /**
     * This class is not Serializable, so it can't be passed where a Serializable is required.
     */
    private List<ChatMessage> mList;
    private ChatMessageFilter mFilter;

    /**
     * Gets the list of chat messages.
     * 
     * @return the chat messages list
     */
    public List<ChatMessage> getList() {
        // Returns the stored list, not a copy.
        return mList;
    }

    /**
     * Sets the list of chat messages.
     * 
     * @param list
     *            the new list
     */
    public void setList(List<ChatMessage> list) {
        this.mList = list;
    }

    /**
     * Gets the filter.
     * 
     * @return the filter
     */
    public ChatMessageFilter getFilter() {
        return mFilter;
    }

    /**
     * Sets the filter.
     * 
     * @param filter
     *            the new filter
     */
    public void setFilter(ChatMessageFilter filter) {
        this.mFilter = filter;
    }
}
