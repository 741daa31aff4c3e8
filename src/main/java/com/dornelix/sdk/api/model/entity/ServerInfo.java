/*
 * Holds server-provided configuration: supported countries, time zones and languages, several
 * URLs, a service fee and version numbers. getSuitableLanguage checks the device's default locale
 * against the server's language list and falls back to DEFAULT_LANGUAGE. Country is a value type
 * with field-wise equality, and ServerInfo equality depends on it through the countries list.
 * equals and hashCode cover most fields; the deprecated CreditCallInfo is excluded from both.
 */
package com.dornelix.sdk.api.model.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Server information.
 */
public class ServerInfo implements Serializable {

    /** Default language to use if device preferred language is not in the list of supported languages defined by server */
    public static final String DEFAULT_LANGUAGE = "en";

    private int mVersion;

    private List<Country> mCountries;

    private List<String> mTimeZones;

    private List<String> mLanguages;

    private String mVerifyUrl;

    /** Service fee */
    private double mServiceFee;

    private String mConsumerUrl;

    private String mAssetsUrl;

    private int mTouVersion;

    private CreditCallInfo mCreditCallInfo;

    private String mOAuthAuthorizeUrl;

    private String mOAuthTokenUrl;

    private static final long serialVersionUID = 1409954448845595206L;

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(final int version) {
        mVersion = version;
    }

    public List<Country> getCountries() {
        return mCountries;
    }

    public void setCountries(final List<Country> countries) {
        mCountries = countries;
    }

    public List<String> getTimeZones() {
        return mTimeZones;
    }

    public void setTimeZones(final List<String> timeZones) {
        mTimeZones = timeZones;
    }

    public List<String> getLanguages() {
        return mLanguages;
    }

    /**
     * @return correct language to be used by SDK/application
     */
    public String getSuitableLanguage() {
        // Takes the language code of the device's default Locale, for example "fr" for a French
        // locale. If mLanguages is ["en", "de"], "fr" fails the check and "en" is returned, while
        // "de" would be returned unchanged. A null language list also gives DEFAULT_LANGUAGE.
        String result = Locale.getDefault().getLanguage();
        if (mLanguages == null || result == null || !mLanguages.contains(result)) {
            result = DEFAULT_LANGUAGE;
        }
        return result;
    }

    public void setLanguages(final List<String> languages) {
        mLanguages = languages;
    }

    public String getVerifyUrl() {
        return mVerifyUrl;
    }

    public double getServiceFee() {
        return mServiceFee;
    }

    public void setServiceFee(final double serviceFee) {
        mServiceFee = serviceFee;
    }

    public String getConsumerUrl() {
        return mConsumerUrl;
    }

    public void setConsumerUrl(final String consumerUrl) {
        mConsumerUrl = consumerUrl;
    }

    public void setVerifyUrl(final String verifyUrl) {
        mVerifyUrl = verifyUrl;
    }

    public String getAssetsUrl() {
        return mAssetsUrl;
    }

    public void setAssetsUrl(final String assetsUrl) {
        this.mAssetsUrl = assetsUrl;
    }

    public void setTouVersion(final int touVersion) {
        this.mTouVersion = touVersion;
    }

    public int getTouVersion() {
        return mTouVersion;
    }

    public void setOAuthAuthorizeUrl(final String oAuthAuthorizeUrl) {
        mOAuthAuthorizeUrl = oAuthAuthorizeUrl;
    }

    public String getOAuthAuthorizeUrl() {
        return mOAuthAuthorizeUrl;
    }

    public void setOAuthTokenUrl(final String oAuthTokenUrl) {
        mOAuthTokenUrl = oAuthTokenUrl;
    }

    public String getOAuthTokenUrl() {
        return mOAuthTokenUrl;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ServerInfo other = (ServerInfo) obj;
        // List fields are compared null-safely: they count as equal when both are null or when
        // List.equals matches them element by element, which for mCountries calls Country.equals.
        // mServiceFee is compared with ==, and mCreditCallInfo is not compared.
        return this.mVersion == other.mVersion &&
                ((this.mTimeZones != null && this.mTimeZones.equals(other.mTimeZones)) || this.mTimeZones == null && other.mTimeZones == null) &&
                ((this.mCountries != null && this.mCountries.equals(other.mCountries)) || this.mCountries == null && other.mCountries == null) &&
                ((this.mLanguages != null && this.mLanguages.equals(other.mLanguages)) || this.mLanguages == null && other.mLanguages == null) &&
                TextUtils.equals(this.mVerifyUrl, other.mVerifyUrl) &&
                TextUtils.equals(this.mConsumerUrl, other.mConsumerUrl) &&
                this.mServiceFee == other.mServiceFee &&
                TextUtils.equals(this.mAssetsUrl, other.mAssetsUrl) &&
                this.mTouVersion == other.mTouVersion &&
                TextUtils.equals(this.mOAuthAuthorizeUrl, other.mOAuthAuthorizeUrl) &&
                TextUtils.equals(this.mOAuthTokenUrl, other.mOAuthTokenUrl);
    }

    @Override
    public int hashCode() {
        // mServiceFee and mCreditCallInfo are left out of the hash. Objects that are equal still
        // hash alike, because every field hashed here is also compared by equals; the int fields
        // are boxed into the array.
        return Arrays.hashCode(new Object[]{mVersion, mTimeZones, mCountries, mLanguages, mVerifyUrl, mConsumerUrl,
                mAssetsUrl, mTouVersion, mOAuthAuthorizeUrl, mOAuthTokenUrl});
    }

    @Deprecated
    public void setCreditCallInfo(final CreditCallInfo creditCallInfo) {
        mCreditCallInfo = creditCallInfo;
    }

    @Deprecated
    public CreditCallInfo getCreditCallInfo() {
        return mCreditCallInfo;
    }

    /**
     * A country entry from the server's list; its field-wise equality lets ServerInfo.equals
     * compare country lists by content.
     */
    public static class Country implements Serializable {

        private String mName;
        private String mNameTranslated;
        private String mLocale;
        private String mIso;
        private String mPhonePrefix;

        private String mTimeZone;

        private static final long serialVersionUID = 1L;

        public String getName() {
            return mName;
        }

        public void setName(final String name) {
            mName = name;
        }

        public String getNameTranslated() {
            return mNameTranslated;
        }

        public void setNameTranslated(final String nameTranslated) {
            mNameTranslated = nameTranslated;
        }

        public String getLocale() {
            return mLocale;
        }

        public void setLocale(final String locale) {
            mLocale = locale;
        }

        public String getPhonePrefix() {
            return mPhonePrefix;
        }

        public void setPhonePrefix(final String phonePrefix) {
            mPhonePrefix = phonePrefix;
        }

        public String getIso() {
            return mIso;
        }

        public void setIso(final String iso) {
            mIso = iso;
        }

        public String getTimeZone() {
            return mTimeZone;
        }

        public void setTimeZone(final String timeZone) {
            mTimeZone = timeZone;
        }

        @Override
        public String toString() {
            // Falls back to the translated name only when mName is null; an empty mName is still
            // returned.
            return mName != null ? mName : mNameTranslated;
        }

        @Override
        public boolean equals(final Object obj) {
            // Any Country argument is compared on all six fields with null-safe TextUtils.equals;
            // for any other argument, super.equals is Object's identity check and returns false.
            if (obj instanceof Country) {
                final Country other = (Country) obj;
                return TextUtils.equals(this.mName, other.mName) &&
                        TextUtils.equals(this.mNameTranslated, other.mNameTranslated) &&
                        TextUtils.equals(this.mIso, other.mIso) &&
                        TextUtils.equals(this.mLocale, other.mLocale) &&
                        TextUtils.equals(this.mPhonePrefix, other.mPhonePrefix) &&
                        TextUtils.equals(this.mTimeZone, other.mTimeZone);
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // Hashes the same six fields that equals compares, so the two methods stay consistent.
            return Arrays.hashCode(new Object[]{mName, mNameTranslated, mIso, mLocale, mPhonePrefix, mTimeZone});
        }
    }

    /**
     * Holds three public final strings fixed by the constructor; ServerInfo reaches it only
     * through deprecated accessors and leaves it out of equals and hashCode.
     */
    @Deprecated
    public static class CreditCallInfo implements Serializable {

        public final String url;
        public final String terminalId;
        public final String transactionKey;

        public CreditCallInfo(final String url, final String terminalId, final String transactionKey) {
            this.url = url;
            this.terminalId = terminalId;
            this.transactionKey = transactionKey;
        }
    }
}
