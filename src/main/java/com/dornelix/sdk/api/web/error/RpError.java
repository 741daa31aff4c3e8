/*
 * Holds one request error as public final fields: a code, an optional server sub-item, the command
 * name taken from the message, any details and a description. Equality and hashing are built on
 * the code.
 */
package com.dornelix.sdk.api.web.error;

import com.dornelix.sdk.api.web.message.Message;

import java.io.Serializable;

/**
 * An error of a request: a code, the sub-item the server names (category * 1000 + number), the
 * command it happened on and a readable description.
 */
public class RpError implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final RpError UNKNOWN = new RpError(-1);

    /**
     * A sub-item of an error code; its category is the code divided by 1000.
     */
    public static class SubItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public final int code;

        public SubItem(int code) {
            this.code = code;
        }

        public int getCategory() {
            // Integer division truncates toward zero: 2015 gives category 2, 999 gives 0 and -1500
            // gives -1.
            return code / 1000;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SubItem && ((SubItem) o).code == code;
        }

        @Override
        public int hashCode() {
            return code;
        }
    }

    public final int code;
    public final SubItem subItem;
    public final String command;
    public final Object details;
    public final String description;

    public RpError(int code) {
        this(code, null, null, null, null);
    }

    public RpError(int code, SubItem subItem, Message<?> message) {
        this(code, subItem, message, null, null);
    }

    public RpError(int code, SubItem subItem, Message<?> message, Object details, String description) {
        this.code = code;
        this.subItem = subItem;
        // Only the command name is kept, not the message itself; a null message leaves the command
        // null.
        this.command = message != null ? message.getCommand() : null;
        this.details = details;
        this.description = description;
    }

    public static SubItem subItemFromCode(int code) {
        return new SubItem(code);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RpError)) {
            return false;
        }
        RpError other = (RpError) o;
        // Command and details are left out of equality, so errors with the same code, sub-item and
        // description from different commands compare equal.
        return code == other.code && (subItem == null ? other.subItem == null : subItem.equals(other.subItem))
                && (description == null ? other.description == null : description.equals(other.description));
    }

    @Override
    public int hashCode() {
        // Hashing on the code alone agrees with equals, since equal errors always share a code.
        return code;
    }

    @Override
    public String toString() {
        // Sub-item and command are left out when null; the description is always written, as
        // "null" when unset.
        return "RpError{code=" + code + (subItem != null ? ", sub=" + subItem.code : "")
                + (command != null ? ", command=" + command : "") + ", description=" + description + "}";
    }
}
