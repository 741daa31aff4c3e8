package com.dornelix.sdk.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dornelix.sdk.api.exception.WrongKeyException;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.Device;
import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.PushesList;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.web.WebServiceAsync;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.ListFilter;
import com.dornelix.sdk.api.web.protocol.json.JsonProtocolFactory;
import com.dornelix.sdk.api.web.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user API: the start of the API for an app, the login of the user and the requests that the
 * user makes (user data, accounts, devices, terms of use, payments, orders, QR codes).
 */
public class HonkioApi extends BaseHonkioApi {

    /**
     * The same state that BaseHonkioApi holds, kept here for the active user.
     */
    @SuppressLint("StaticFieldLeak")
    private static ApiState sApiState;

    /** consumerset keys of the user's data that Message.Param lacks. */
    private static final String USER_FIRST_NAME = "consumer_str_firstname";
    private static final String USER_LAST_NAME = "consumer_str_lastname";
    private static final String USER_OLD_PASSWORD = "consumer_str_old_password";

    /**
     * Initializes the API for the app. Call it once, when the application starts.
     * @param context the context
     * @param appUrl the URL of the API server
     * @param appIdentity the identity (id and password) of the app
     */
    public static void initInstance(Context context, String appUrl, Identity appIdentity) {
        ApiState apiState = new ApiState(context, appUrl, appIdentity);
        initInstance(apiState, new JsonProtocolFactory());
        sApiState = apiState;
    }

    /**
     * The logged in user.
     * @return the last user got from the server (or the cache). <b>null</b> before login or after logout.
     */
    public static User getActiveUser() {
        return sApiState != null ? sApiState.getActiveUser() : null;
    }

    // Login
    // -------------------------------------------------------------------------------------------------------------

    /**
     * Logs in with an OAuth access token. An accepted answer carries the user and the one-time
     * password that becomes the new active connection (not encrypted until a PIN is set by
     * {@link #changePin(String)}).
     * @param token the OAuth access token
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userLoginWithOAuthToken(String token, int flags, RequestCallback<User> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<User>(getContext(),
                    UserMessageBuilder.userLoginWithOAuthToken(token, flags),
                    callback) {
                @Override public boolean invokeOnComplete(Response<User> response) {
                    if (response.isStatusAccept() && response.getResult() != null) {
                        initConnection(getApiPreferences(), response.getResult().getLogin(), response.getOtp());
                        sApiState.onUserGet(response.getResult());
                    }
                    return super.invokeOnComplete(response);
                }
            }.execute();
        } else {
            return null;
        }
    }

    /**
     * Logs in with login and password: they become the new active connection and the user is requested with it.
     * @param login the user login
     * @param password the user password
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    @Deprecated
    public static RequestTask<User> userLogin(String login, String password, int flags, RequestCallback<User> callback) {
        if (checkInitialisation(callback)) {
            initConnection(getApiPreferences(), login, password);
            return userGet(flags, callback);
        } else {
            return null;
        }
    }

    /**
     * Restores the saved connection with its PIN and makes it the active connection.
     * @param pin the PIN the connection was saved with
     * @throws WrongKeyException if no connection is saved or the PIN is wrong
     */
    public static void userLoginFromCache(String pin) throws WrongKeyException {
        initConnectionFromCache(getApiPreferences(), pin);
    }

    // Requests
    // -------------------------------------------------------------------------------------------------------------

    /**
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userGet(int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    UserMessageBuilder.userGet(flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     * @param account the account to add
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userAddAccount(UserAccount account, int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            Message<User> message = UserMessageBuilder.userSet(flags);
            account.applyTo(message);
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * @param account the account to delete
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method, may be null.
     * @return the request task object.
     */
    public static RequestTask<User> userDeleteAccount(UserAccount account, int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            Message<User> message = UserMessageBuilder.userSet(flags);
            account.applyTo(message);
            message.addParameter("delete", true);
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Adds the device to the user or updates it.
     * @param device the device
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userUpdateDevice(Device device, int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            Message<User> message = UserMessageBuilder.userSet(flags);
            message.addParameter(Message.Param.USER_DEVICES, device.toParams());
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * @param deviceId the id of the device to remove from the user
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userRemoveDevice(String deviceId, int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            Message<User> message = UserMessageBuilder.userSet(flags);
            // An empty entry for the device id removes it
            HashMap<String, Object> devices = new HashMap<>(1);
            devices.put(deviceId, new HashMap<String, Object>(0));
            message.addParameter(Message.Param.USER_DEVICES, devices);
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Agrees to the current version of the terms of use of the server for this app.
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userTouAgree(int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            Message<User> message = UserMessageBuilder.userSet(flags);
            message.addParameter(Message.Param.USER_TOU_UPDATE, true);
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Saves the user's data: first name, last name and e-mail of the given user.
     * @param user the user with the data to save
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userSetData(User user, int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            Message<User> message = UserMessageBuilder.userSet(flags);
            message.addParameter(USER_FIRST_NAME, user.getFirstName());
            message.addParameter(USER_LAST_NAME, user.getLastName());
            message.addParameter(Message.Param.USER_EMAIL, user.getEmail());
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Changes the user's password. The server checks the old password when it is given.
     * @param oldPassword the old password, or null to skip it
     * @param newPassword the new password
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<User> userChangePassword(String oldPassword, String newPassword, int flags, RequestCallback<User> callback) {
        if (checkApi(callback)) {
            Message<User> message = UserMessageBuilder.userSet(flags);
            if (oldPassword != null) message.addParameter(USER_OLD_PASSWORD, oldPassword);
            message.addParameter(Message.Param.USER_PASSWORD, newPassword);
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Asks the server to send the user with this e-mail a way to set a new password. Needs no login.
     * @param email the e-mail of the user
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Void> userLostPassword(String email, int flags, RequestCallback<Void> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    UserMessageBuilder.lostPassword(email, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Pays an amount to the main shop.
     * @param amount the amount
     * @param currency the currency, or null for the shop's
     * @param account the paying account
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserPayment> paymentRequest(double amount, String currency, UserAccount account, int flags, RequestCallback<UserPayment> callback) {
        return paymentRequest(null, null, amount, currency, account, flags, callback);
    }

    /**
     * Pays an amount.
     * @param shopIdentity the shop for identity, or null for the main shop
     * @param paymentId the id of the payment to pay, or null for a new one
     * @param amount the amount
     * @param currency the currency, or null for the shop's
     * @param account the paying account
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserPayment> paymentRequest(Identity shopIdentity, String paymentId, double amount, String currency, UserAccount account, int flags, RequestCallback<UserPayment> callback) {
        if (checkApi(callback)) {
            Message<UserPayment> message = UserMessageBuilder.userPayment(shopIdentity, paymentId, account, flags);
            message.addParameter(Message.Param.ACCOUNT_AMOUNT, amount);
            if (currency != null) message.addParameter(Message.Param.ACCOUNT_CURRENCY, currency);
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Pays products to the main shop.
     * @param products the products, may be null
     * @param account the paying account
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserPayment> paymentRequest(List<BookedProduct> products, UserAccount account, int flags, RequestCallback<UserPayment> callback) {
        return paymentRequest(null, null, products, account, flags, callback);
    }

    /**
     * Pays products.
     * @param shopIdentity the shop for identity, or null for the main shop
     * @param paymentId the id of the payment to pay, or null for a new one
     * @param products the products, may be null
     * @param account the paying account
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserPayment> paymentRequest(Identity shopIdentity, String paymentId, List<BookedProduct> products, UserAccount account, int flags, RequestCallback<UserPayment> callback) {
        if (checkApi(callback)) {
            Message<UserPayment> message = UserMessageBuilder.userPayment(shopIdentity, paymentId, account, flags);
            ArrayList<HashMap<String, Object>> productsParams = new ArrayList<>();
            if (products != null) {
                for (BookedProduct product : products) {
                    productsParams.add(product.toParams());
                }
            }
            message.addParameter(Message.Param.PRODUCT, productsParams);
            return new WebServiceAsync<>(getContext(), message, callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Queries the status of a payment of the main shop.
     * @param id the id of the payment
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserPayment> queryPaymentRequest(String id, int flags, RequestCallback<UserPayment> callback) {
        return queryPaymentRequest(id, null, flags, callback);
    }

    /**
     * Queries the status of a payment.
     * @param id the id of the payment
     * @param shopIdentity the shop for identity, or null for the main shop
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserPayment> queryPaymentRequest(String id, Identity shopIdentity, int flags, RequestCallback<UserPayment> callback) {
        if (checkApi(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    UserMessageBuilder.queryPayment(id, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     * @param qrId the QR code id
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<HkQrCode> qrInfo(String qrId, int flags, RequestCallback<HkQrCode> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    UserMessageBuilder.qrInfo(qrId, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     * Sets an order of the main shop.
     * @param order the order
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Order> userSetOrder(Order order, int flags, RequestCallback<Order> callback) {
        return userSetOrder(order, null, flags, callback);
    }

    /**
     * Sets an order.
     * @param order the order
     * @param shopIdentity the shop for identity, or null for the main shop
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Order> userSetOrder(Order order, Identity shopIdentity, int flags, RequestCallback<Order> callback) {
        if (checkApi(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    UserMessageBuilder.userSetOrder(order, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     * The user's pushes, the newest first.
     * @param filter the paging, or null for all
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<PushesList> userGetPushes(ListFilter filter, int flags, RequestCallback<PushesList> callback) {
        if (checkApi(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    UserMessageBuilder.userGetPushes(filter, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    // =============================================================================================================
    // The UserMessageBuilder class
    // =============================================================================================================

    /**
     * The builder for the messages of the user requests.
     */
    private static class UserMessageBuilder {

        /**
         * Create a message for the user's pushes.
         * @param filter the paging, or null for all
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<PushesList> userGetPushes(ListFilter filter, int flags) {
            Message<PushesList> message = new Message<>(
                    getContext(),
                    Message.Command.USER_GET_NOTIFICATIONS,
                    getUrl(), getActiveConnection(),
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(PushesList.class),
                    flags);
            if (filter != null) {
                filter.applyTo(message);
            }
            return message;
        }

        /**
         * Create a message for login with an OAuth token.
         * @param token the OAuth access token
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<User> userLoginWithOAuthToken(String token, int flags) {
            Message<User> message = new Message<>(
                    getContext(),
                    Message.Command.USER_GET,
                    getUrl(), null, // The token stands for the connection
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(User.class),
                    flags);
            message.addParameter(Message.Param.AUTH_TOKEN, token);
            message.setSupportOffline(false);
            return message;
        }

        /**
         * Create a message for request the user data.
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<User> userGet(int flags) {
            return new Message<>(
                    getContext(),
                    Message.Command.USER_GET,
                    getUrl(), getActiveConnection(),
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(User.class),
                    flags);
        }

        /**
         * Create a message for change the user data. The caller adds what to change.
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<User> userSet(int flags) {
            Message<User> message = new Message<>(
                    getContext(),
                    Message.Command.USER_SET,
                    getUrl(), getActiveConnection(),
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(User.class),
                    flags);
            message.setSupportOffline(false);
            return message;
        }

        /**
         * Create a message for a lost password.
         * @param email the e-mail of the user
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<Void> lostPassword(String email, int flags) {
            Message<Void> message = new Message<>(
                    getContext(),
                    Message.Command.LOST_PASSWORD,
                    getUrl(), null, // Asked without login
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Void.class),
                    flags);
            message.setSupportOffline(false);
            message.addParameter(Message.Param.USER_EMAIL, email);
            return message;
        }

        /**
         * Create a message for payment. The caller adds what to pay.
         * @param shopIdentity the shop for identity
         * @param paymentId the id of the payment to pay, or null for a new one
         * @param account the paying account
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<UserPayment> userPayment(Identity shopIdentity, String paymentId, UserAccount account, int flags) {
            Message<UserPayment> message = new Message<>(
                    getContext(),
                    Message.Command.USER_PAYMENT,
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(UserPayment.class),
                    flags);
            message.setSupportOffline(false);
            if (paymentId != null) message.addParameter(Message.Param.ID, paymentId);
            if (account != null) account.applyTo(message);
            return message;
        }

        /**
         * Create a message for query the status of a payment.
         * @param id the id of the payment
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<UserPayment> queryPayment(String id, Identity shopIdentity, int flags) {
            Message<UserPayment> message = new Message<>(
                    getContext(),
                    Message.Command.QUERY,
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(UserPayment.class),
                    flags);
            message.setSupportOffline(false);
            message.addParameter(Message.Param.ID, id);
            return message;
        }

        /**
         * Create a message for request a QR code and the object it stands for.
         * @param qrId the QR code id
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<HkQrCode> qrInfo(String qrId, int flags) {
            Message<HkQrCode> message = new Message<>(
                    getContext(),
                    Message.Command.QR_INFO,
                    getUrl(), null, // For QR info not need connection
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(HkQrCode.class),
                    flags);
            message.addParameter(Message.Param.ID, qrId);
            return message;
        }

        /**
         * Create a message for set an order.
         * @param order the order
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        static Message<Order> userSetOrder(Order order, Identity shopIdentity, int flags) {
            Message<Order> message = new Message<>(
                    getContext(),
                    Message.Command.USER_SET_ORDER,
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Order.class),
                    flags);
            message.setSupportOffline(false);
            order.applyTo(message);
            return message;
        }
    }
}
