package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;

/**
 * @param <T>
 *            which booleans or strings
 */
public class Field<T> implements Serializable {
    private String mLabel;
    /**
     * Nothing ties T to mType. Callers keep them consistent, for example Boolean for "bool" and
     * String for "str".
     */
    private T mValue;
    private String mValueLabel;
    private String mType;
    /**
     * Fields are visible unless setVisible(false) is called.
     */
    private boolean isVisible = true;

    /**
     * Returns Field label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Accepts Field label
     */
    public void setLabel(String label) {
        this.mLabel = label;
    }

    /**
     * Returns Field value
     */
    public T getValue() {
        return mValue;
    }

    /**
     * Accepts Field value
     */
    public void setValue(T value) {
        this.mValue = value;
    }

    /**
     * Gets the label for value.
     *
     * @return the value label
     */
    public String getValueLabel() {
        return mValueLabel;
    }

    /**
     * Sets the label for value.
     * Value can be got via {@link #getValue()}.
     */
    public void setValueLabel(String valueLabel) {
        this.mValueLabel = valueLabel;
    }

    /**
     * Returns type of Value. see {@link Type}
     *
     * @return field type
     */
    public String getType() {
        return mType;
    }

    /**
     * Accepts Type of Field Value.
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Gets the value of visible.
     *
     * @return true, if is visible
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Sets the value of visible.
     *
     * @param isVisible
     *            the new value of visible
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Field value types
     */
    public static final class Type {
        private Type() {
        }

        /**
         * The only type values named here. setType accepts any string.
         */
        public static final String STRING = "str";
        public static final String BOOLEAN = "bool";
    }
}
