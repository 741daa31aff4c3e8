/*
 * Models a merchant's structure: an id, a name and a merchant reference, plus a list of Property
 * descriptors, each with a type string, name, title and required flag. Property subclasses add
 * numeric bounds, a list of enum values, or an element subtype for arrays. Lookups go by name:
 * getProperty finds a descriptor, and findEnumPropertyValue passes it to EnumProperty.find,
 * reaching through an ArrayProperty to its subtype when needed. All state is plain mutable fields
 * set through setters.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Merchant structure
 */
public class HkStructure implements Serializable {

    private String mId;
    private String mName;
    private String mMerchant;

    /**
     * Stays null until setProperties is called; the lookups below treat null as an empty list and
     * return null.
     */
    private ArrayList<Property> mProperties;

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getMerchant() {
        return mMerchant;
    }

    public void setMerchant(final String merchant) {
        mMerchant = merchant;
    }

    public ArrayList<Property> getProperties() {
        return mProperties;
    }

    /**
     * Linear scan that returns the first property whose name equals the argument, so with
     * duplicate names the earlier entry wins; a null name, a null list or no match gives null.
     */
    public Property getProperty(final String name) {
        Property result = null;
        if (mProperties != null && name != null) {
            for (final Property p : mProperties) {
                if (name.equals(p.getName())) {
                    result = p;
                    break;
                }
            }
        }
        return result;
    }

    public void setProperties(final ArrayList<Property> properties) {
        mProperties = properties;
    }

    /**
     * Find {@link EnumProperty.Value} in the structure by property name and value
     */
    public EnumProperty.Value findEnumPropertyValue(final String propertyName, final String value) {
        // A missing name leaves property null, so both instanceof checks fail and the method
        // returns null.
        final Property property = getProperty(propertyName);
        EnumProperty.Value result = null;
        if (property instanceof EnumProperty) {
            result = ((EnumProperty) property).find(value);
        } else if (property instanceof ArrayProperty) {
            // For an array property, the value is matched against the subtype's enum values; an
            // array whose subtype is not an EnumProperty gives null.
            final Property subtype = (((ArrayProperty) property).getSubtype());
            if (subtype instanceof EnumProperty) {
                result = ((EnumProperty) subtype).find(value);
            }
        }
        return result;
    }

    public static class Property implements Serializable {

        /**
         * Holds a type string such as those in Type; setType does not check the value against
         * those constants.
         */
        private String mType;
        private String mName;
        private String mTitle;
        private boolean isRequired;

        public String getType() {
            return mType;
        }

        public void setType(final String type) {
            mType = type;
        }

        public String getName() {
            return mName;
        }

        public void setName(final String name) {
            mName = name;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(final String title) {
            mTitle = title;
        }

        public boolean isRequired() {
            return isRequired;
        }

        public void setRequired(final boolean required) {
            isRequired = required;
        }

        /**
         * Groups the string constants for mType values; the private constructor keeps the class
         * from being instantiated.
         */
        public static class Type {

            public static final String STRING = "string";
            public static final String INT = "int";
            public static final String EMAIL = "email";
            public static final String TELEPHONE = "phone";
            public static final String BOOLEAN = "boolean";
            public static final String URL = "url";
            public static final String ENUM = "enum";
            public static final String ARRAY = "array";

            private Type() {
            }
        }
    }

    public static class NumericProperty extends Property {

        /**
         * Both bounds default to 0.0 until set, and the setters do not check that mMin stays at or
         * below mMax.
         */
        private double mMin;
        private double mMax;

        public double getMin() {
            return mMin;
        }

        public void setMin(final double min) {
            mMin = min;
        }

        public double getMax() {
            return mMax;
        }

        public void setMax(final double max) {
            mMax = max;
        }
    }

    public static class EnumProperty extends Property {

        private ArrayList<Value> mValues;

        public ArrayList<Value> getValues() {
            return mValues;
        }

        public void setValues(final ArrayList<Value> values) {
            mValues = values;
        }

        /**
         * Find {@link Value} in this property by value
         */
        public Value find(final String value) {
            // Matches against each Value's mValue, not its name, and returns the first match; a
            // null argument or a null list yields null without iterating.
            Value result = null;
            if (mValues != null && value != null) {
                for (final Value i : mValues) {
                    if (value.equals(i.getValue())) {
                        result = i;
                        break;
                    }
                }
            }
            return result;
        }

        public static class Value implements Serializable {

            private String mName;
            private String mValue;

            public String getName() {
                return mName;
            }

            public void setName(final String name) {
                mName = name;
            }

            public String getValue() {
                return mValue;
            }

            public void setValue(final String value) {
                mValue = value;
            }

            @Override
            public String toString() {
                // Returns mName rather than mValue, so anything that renders a Value through
                // toString shows the name, or null if no name was set.
                return mName;
            }
        }
    }

    public static class ArrayProperty extends Property {

        /**
         * Describes the type of each element; findEnumPropertyValue searches it when it is an
         * EnumProperty.
         */
        private Property mSubtype;

        public Property getSubtype() {
            return mSubtype;
        }

        public void setSubtype(final Property subtype) {
            mSubtype = subtype;
        }
    }
}
