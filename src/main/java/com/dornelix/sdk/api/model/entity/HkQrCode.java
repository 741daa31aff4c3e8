/*
 * Serializable record of a QR code: its id, merchant id, object type, the attached QrObject, URL
 * base and params, and related applications. The copy constructor copies the strings and the
 * object reference, but builds a new application list with a copy of each entry. getObject casts
 * the stored object to whatever QrObject subtype the caller asks for.
 */
package com.dornelix.sdk.api.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * QR code.
 */
public class HkQrCode implements Serializable {

    /**
     * QR Object type constants
     */
    public static final class Type {
        private Type() {
        }

        /**
         * Values expected from getObjectType.
         */
        public static final String ASSET = "asset";
        public static final String SHOP = "shop";
    }

    /**
     * Base qr object information.
     */
    public interface QrObject extends Serializable {
        /**
         * @return the id of object
         */
        String getId();
    }

    private String mId;
    private String mMerchantId;
    private String mObjectType;
    private QrObject mObject;
    private String mUrlBase;
    private String mUrlParams;
    private ArrayList<Application> mApplications;

    public HkQrCode() {
    }

    /** Copy constructor */
    public HkQrCode(HkQrCode qrCode) {

        this.mId = qrCode.mId;
        this.mMerchantId = qrCode.mMerchantId;
        this.mObjectType = qrCode.mObjectType;
        // The QrObject reference is shared with the source, not copied.
        this.mObject = qrCode.mObject;
        this.mUrlBase = qrCode.mUrlBase;
        this.mUrlParams = qrCode.mUrlParams;

        // A null list in the source stays null in the copy.
        if (qrCode.mApplications != null) {
            this.mApplications = new ArrayList<>(qrCode.mApplications.size());
            for (Application app : qrCode.mApplications) {
                // Each element goes through the Application copy constructor, so the two lists
                // never share Application objects.
                this.mApplications.add(new Application(app));
            }
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(String merchantId) {
        this.mMerchantId = merchantId;
    }

    /**
     * see {@link Type}
     */
    public String getObjectType() {
        return mObjectType;
    }

    public void setObjectType(String objectType) {
        this.mObjectType = objectType;
    }

    /**
     * The cast is unchecked, so asking for the wrong subtype throws ClassCastException where the
     * caller assigns the result, not here; the type parameter named Type hides the nested Type
     * class inside this method.
     */
    @SuppressWarnings("unchecked")
    public <Type extends QrObject> Type getObject() {
        return (Type) mObject;
    }

    public void setObject(QrObject object) {
        this.mObject = object;
    }

    public String getUrlBase() {
        return mUrlBase;
    }

    public void setUrlBase(String urlBase) {
        this.mUrlBase = urlBase;
    }

    /**
     * @return data part of qr code
     */
    public String getUrlParams() {
        return mUrlParams;
    }

    public void setUrlParams(String urlParams) {
        this.mUrlParams = urlParams;
    }

    /**
     * @return list of applications related to qr code
     */
    public ArrayList<Application> getApplications() {
        // Returns the stored list, so edits made by the caller change this QR code.
        return mApplications;
    }

    public void setApplications(ArrayList<Application> applications) {
        this.mApplications = applications;
    }


    /**
     * Class to describe app
     */
    public static class Application implements Serializable {

        public Application() {
        }

        public Application(Application app) {

        }
    }

}
