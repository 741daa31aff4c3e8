/*
 * Static helpers that each build a Message for one merchant command, add the request parameters,
 * and pass the message with the caller's callback to a WebServiceAsync whose execute() starts the
 * request. All four read the URL, active connection, app identity and protocol factory from static
 * getters inherited from BaseHonkioApi. The two device methods send MERCHANT_SET with a nested
 * "merchant" map whose "dict_devices" entry describes devices, and they build nothing unless
 * checkApi(callback) returns true. The shop list and transaction update calls skip that check.
 */
package com.dornelix.sdk.api.merchant;

import android.content.Context;

import com.dornelix.sdk.api.BaseHonkioApi;
import com.dornelix.sdk.api.merchant.protocol.json.MerchantShopsListJsonParserOld;
import com.dornelix.sdk.api.model.entity.Device;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.SimpleListItem;
import com.dornelix.sdk.api.model.entity.merchant.Merchant;
import com.dornelix.sdk.api.web.WebServiceAsync;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Deprecated merchant API methods.
 */
@Deprecated
public class HonkioApiMerchantOld extends BaseHonkioApi {


    /**
     * Requests the shop list of the specified merchant.
     */
    public static void merchantGetShopList(Context context, RequestCallback<ArrayList<SimpleListItem>> callback, String merchantId, int messageFlags) {
        // The shop identity argument is null here and is set just below; results are parsed by
        // MerchantShopsListJsonParserOld into a list of SimpleListItem.
        Message<ArrayList<SimpleListItem>> message = new Message<>(getContext(),
                MerchantCommand.MERCHANT_GET_SHOP_LIST, getUrl(), getActiveConnection(), null,
                getAppIdentity(), getProtocolFactory().newRequestBuilder(),
                new MerchantShopsListJsonParserOld(), messageFlags);
        // The merchant id travels as the first part of the shop identity, with null as the second
        // part.
        message.setShopIdentity(new Identity(merchantId, null));
        new WebServiceAsync<>(getContext(), message, callback).execute();
    }


    /**
     * Updates status and message of the specified transaction.
     */
    @SuppressWarnings("deprecation")
    public static void merchantUpdateTransaction(Context context, RequestCallback<Void> callback, Identity shopId, String transactionId,
                                                 String status, String transactionMessage, int messageFlags) {

        // Prepare message
        Message<Void> message = new Message<>(getContext(),
                MerchantCommand.MERCHANT_UPDATE_TRANSACTION, getUrl(), getActiveConnection(), shopId, getAppIdentity()
                , getProtocolFactory().newRequestBuilder(), getProtocolFactory().newParser(Void.class),
                messageFlags);
        // Add params.
        message.addParameter("id", transactionId);
        // A null status leaves the key out, so only the fields the caller gives are sent.
        if (status != null) {
            message.addParameter("status", status);
        }
        // Both null and "" drop the key, so passing "" cannot clear a message on the server.
        if (transactionMessage != null && !transactionMessage.isEmpty()) {
            message.addParameter("message", transactionMessage);
        }

        new WebServiceAsync<>(getContext(), message, callback).execute();
    }

    /**
     * Adds or updates device for specified Merchant ID.
     */
    @SuppressWarnings("deprecation")
    public static void merchantUpdateDevice(Context context, RequestCallback<Merchant> callback, String merchantId, Device
            device, int messageFlags) {
        // When checkApi returns false, no message is built and no request is started.
        if (checkApi(callback)) {
            Message<Merchant> message = new Message<>(getContext(), MerchantCommand.MERCHANT_SET, getUrl(), getActiveConnection(), null,
                    getAppIdentity(), getProtocolFactory().newRequestBuilder(), getProtocolFactory().newParser(Merchant.class),
                    messageFlags);
            // The response cache is named after MERCHANT_GET rather than MERCHANT_SET.
            message.setCacheFileName(MerchantCommand.MERCHANT_GET, true);
            message.setSupportOffline(false);
            message.setShopIdentity(new Identity(merchantId, null));

            HashMap<String, Object> merchant = new HashMap<>(1);
            // toParams() wraps the device fields under its id, giving {"dict_devices": {"d1":
            // {"app": ..., "token": ...}}} for id "d1"; a null device throws NullPointerException
            // here.
            merchant.put("dict_devices", device.toParams());
            message.addParameter("merchant", merchant);

            new WebServiceAsync<>(getContext(), message, callback).execute();
        }
    }

    /**
     * Removes specified Merchant device.
     */
    @SuppressWarnings("deprecation")
    public static void merchantRemoveDevice(Context context, RequestCallback<Merchant> callback, String merchantId, String deviceId,
                                            int messageFlags) {
        if (checkApi(callback)) {
            Message<Merchant> message = new Message<>(getContext(), MerchantCommand.MERCHANT_SET, getUrl(), getActiveConnection(), null,
                    getAppIdentity(), getProtocolFactory().newRequestBuilder(), getProtocolFactory().newParser(Merchant.class),
                    messageFlags);
            message.setCacheFileName(MerchantCommand.MERCHANT_GET, true);
            message.setSupportOffline(false);
            message.setShopIdentity(new Identity(merchantId, null));

            // An empty entry for the device id removes it
            HashMap<String, Object> devices = new HashMap<>(1);
            // For deviceId "d1" the sent parameter becomes {"merchant": {"dict_devices": {"d1":
            // {}}}}.
            devices.put(deviceId, new HashMap<String, Object>(0));
            HashMap<String, Object> merchant = new HashMap<>(1);
            merchant.put("dict_devices", devices);
            message.addParameter("merchant", merchant);

            new WebServiceAsync<>(getContext(), message, callback).execute();
        }
    }

}
