package com.dornelix.sdk.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.dornelix.sdk.api.exception.WrongKeyException;
import com.dornelix.sdk.api.model.entity.AppInfo;
import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.AssetList;
import com.dornelix.sdk.api.model.entity.CalendarSchedule;
import com.dornelix.sdk.api.model.entity.HkStructureList;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.Schedule;
import com.dornelix.sdk.api.model.entity.ServerFile;
import com.dornelix.sdk.api.model.entity.ServerInfo;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.model.entity.UserCommentsList;
import com.dornelix.sdk.api.model.entity.UserRoleDescription;
import com.dornelix.sdk.api.model.entity.UserRoleDescriptionsList;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.model.task.SimpleRequestTask;
import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.model.task.TaskWrapper;
import com.dornelix.sdk.api.utils.BroadcastHelper;
import com.dornelix.sdk.api.utils.LocationFinder;
import com.dornelix.sdk.api.web.ApiCache;
import com.dornelix.sdk.api.web.Connection;
import com.dornelix.sdk.api.web.WebServiceAsync;
import com.dornelix.sdk.api.web.callback.ErrorCallback;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.callback.SimpleCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AssetFilter;
import com.dornelix.sdk.api.web.message.filter.ScheduleFilter;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;
import com.dornelix.sdk.api.web.message.filter.ShopProductsFilter;
import com.dornelix.sdk.api.web.message.filter.SplitScheduleFilter;
import com.dornelix.sdk.api.web.message.filter.TransactionFilter;
import com.dornelix.sdk.api.web.message.filter.UserCommentsFilter;
import com.dornelix.sdk.api.web.message.filter.UserRoleDescriptionsFilter;
import com.dornelix.sdk.api.web.protocol.ProtocolFactory;
import com.dornelix.sdk.api.web.protocol.RequestBuilder;
import com.dornelix.sdk.api.web.protocol.ResponseParser;
import com.dornelix.sdk.api.web.protocol.json.JsonProtocolFactory;
import com.dornelix.sdk.api.web.response.Response;

import java.util.HashMap;
import java.util.Locale;

/**
 * The base class that is implement all underlying logic for request data from server.
 */
public class BaseHonkioApi {

    /** The version of api. */
    public final static String VERSION = "1";
    /** Predefined <i>platform</i> parameter for request to server. */
    public final static String PLATFORM = "android";

    /**
     * Guards the active connection, the preferences instance, lazy creation of the protocol
     * factory and writes of the time difference.
     */
    static final Object STATIC_LOCK = new Object();
    /**
     * Preference key holding the server clock minus the device clock, in milliseconds.
     */
    static final String CACHE_TIME_DIFFERENCE = "server_device_timeDifference";

    /**
     * Shared preference file that holds the time difference and the stored connection data.
     */
    static final String PREFERENCE_FILE = "SessionCache";

    private static ProtocolFactory sProtocolFactory;
    private static Connection sActiveConnection;

    private static SharedPreferences sApiPreferences;

    /**
     * The state holds a Context in a static field, for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseApiState sApiState;

    @SuppressLint("StaticFieldLeak")
    private static LocationFinder sLocationFinder;

    /**
     * Initializes the API. Used by child classes.
     * @param apiState the API state
     * @param protocolFactory the protocolFactory
     */
    protected static void initInstance(BaseApiState apiState, ProtocolFactory protocolFactory) {
        // Checked before anything is stored, so a failed call leaves the API uninitialised and a
        // later call can still succeed.
        if (apiState == null) throw new IllegalArgumentException("ApiState must be not null.");
        // A second call throws even with the same state. The static fields are set once per
        // process.
        if (sApiState != null) throw new IllegalStateException("Api must be initialized only once.");
        sApiState = apiState;

        // May be null here. getProtocolFactory then creates the JSON factory on first use.
        sProtocolFactory = protocolFactory;

        // A stored password key means a connection was saved earlier, and it is restored without a
        // pin. If the key does not match, the error is only printed and the active connection
        // stays null.
        if (getApiPreferences().contains("com.dornelix.Connection.PASSWORD")) {
            try {
                sActiveConnection = new Connection(getApiPreferences(), null);
            } catch (WrongKeyException e) {
                e.printStackTrace();
            }
        }

        // Below API 23 permissions are granted at install, so all three can be required here. From
        // 23 on only INTERNET is enforced at start-up, but checkCriticalPermissions still requires
        // READ_PHONE_STATE before each request.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            throwIfNoPermission(sApiState.getContext(), Manifest.permission.INTERNET);
            throwIfNoPermission(sApiState.getContext(), Manifest.permission.READ_PHONE_STATE);
            throwIfNoPermission(sApiState.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            throwIfNoPermission(sApiState.getContext(), Manifest.permission.INTERNET);
        }
        // Runs after the permission checks, so a SecurityException leaves the cache untrimmed.
        ApiCache.trim(sApiState.getContext());
        // Keeps a finder that was set before initialisation instead of replacing it.
        if (sLocationFinder == null) {
            setLocationFinder(new LocationFinder(sApiState.getContext()));
        }
    }

    // Requests
    // -------------------------------------------------------------------------------------------------------------

    /**
     * Initialisation of all data from server.<br>
     * Call this method the first time before use
     * {@link BaseHonkioApi} under the methods
     * during application startup
     * (e.g. before showing splash).
     * It will load server information, application info
     * and main shop info one after another
     * (see {@link #getServerInfo}, {@link #getAppInfo}, {@link #getMainShopInfo}
     * {@link #getMainShopIdentity()}).
     *
     * @param flags the flags. {@link RequestTask.Flags}
     * @param initializationCallback the callback for method.
     * @return the request task object.
     */
    public static SimpleRequestTask loadServerData(int flags, final SimpleCallback initializationCallback) {
        // Without INTERNET and READ_PHONE_STATE granted, the callback gets error -987 and no task
        // is created, so callers must handle a null return.
        if (checkCriticalPermissions(initializationCallback)) {

            final SimpleRequestTaskWrapper taskWrapper = new SimpleRequestTaskWrapper(initializationCallback);

            RequestCallback<ServerInfo> serverCallback = new RequestCallback<ServerInfo>() {

                @Override public boolean onError(RpError error) {
                    // The callback is read from the wrapper on every error, not captured, because
                    // setCallback may have replaced or cleared it. A null callback reports the
                    // error as not handled.
                    SimpleCallback callback = taskWrapper.getCallback();
                    return callback != null && callback.onError(error);
                }

                @Override public boolean onComplete(Response<ServerInfo> response) {
                    if (response.isStatusAccept()) {
                        // The abort check and the hand-over to the next request happen under the
                        // wrapper's monitor. An abort that lands between the server answer and
                        // this point then stops the chain, and no app info request is started.
                        synchronized (taskWrapper) {
                            if (!taskWrapper.isAborted()) taskWrapper.set(requestAppInfo());
                        }
                        return true;
                    } else {
                        return onError(response.getAnyError());
                    }
                }

                private Task requestAppInfo() {
                    RequestCallback<AppInfo> appCallback = new RequestCallback<AppInfo>() {

                        @Override public boolean onError(RpError error) {
                            SimpleCallback callback = taskWrapper.getCallback();
                            return callback != null && callback.onError(error);
                        }

                        @Override public boolean onComplete(Response<AppInfo> response) {
                            if (response.isStatusAccept()) {
                                // Same guard as the first step. The shop identity for the last
                                // request comes from the app info result, so the three requests
                                // must run in this order.
                                synchronized (taskWrapper) {
                                    if (!taskWrapper.isAborted()) {
                                        taskWrapper.set(requestShopInfo(response.getResult().getShopIdentity()));
                                    }
                                }
                                return true;
                            } else {
                                return onError(response.getAnyError());
                            }
                        }

                        private Task requestShopInfo(Identity shopIdentity) {
                            RequestCallback<ShopInfo> shopCallback = new RequestCallback<ShopInfo>() {

                                @Override public boolean onError(RpError error) {
                                    SimpleCallback callback = taskWrapper.getCallback();
                                    return callback != null && callback.onError(error);
                                }

                                @Override public boolean onComplete(Response<ShopInfo> response) {
                                    if (response.isStatusAccept()) {
                                        // The stored difference is the server clock minus the
                                        // device clock, taken when the shop info answer arrives.
                                        // For example, a server time stamp of 1,000,500 read at
                                        // device time 1,000,000 stores 500. The write happens
                                        // under STATIC_LOCK, like the other shared preference and
                                        // connection state.
                                        synchronized (STATIC_LOCK) {
                                            getApiPreferences().edit()
                                                .putLong(CACHE_TIME_DIFFERENCE,
                                                    response.getResult().getTimeStamp() - System.currentTimeMillis())
                                                    .apply();
                                        }
                                        // Completion is signalled only after the time difference
                                        // is saved, so a callback that calls serverTimeMillis
                                        // already sees the new value.
                                        taskWrapper.complete();
                                        return true;
                                    } else {
                                        return onError(response.getAnyError());
                                    }
                                }
                            };

                            return new WebServiceAsync<>(
                                    getContext(),
                                    MessageBuilder.shopGetInfo(shopIdentity, flags),
                                    shopCallback).execute();
                        }
                    };

                    return new WebServiceAsync<>(
                            getContext(),
                            MessageBuilder.appGetInfo(flags),
                            appCallback).execute();
                }
            };

            // Starts the chain server info, then app info, then shop info. The wrapper is returned
            // to the caller at once and always holds the request that is currently running.
            taskWrapper.set(new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.serverGetInfo(flags),
                    serverCallback).execute());

            return taskWrapper;

        } else {
            return null;
        }

    }

    /**
     * Use for checking is re-login is need (example: after server data update).
     * @param callback the callback
     * @return <b>true</b> when re-login is need
     */
    public static boolean checkReLogin(ErrorCallback callback) {
        // When initialisation fails, the callback already got its error from checkInitialisation
        // and false is returned.
        if (checkInitialisation(callback)) {
            // Returns true only when a stored password key exists. Otherwise the callback gets
            // -998, the same code checkConnection uses for a missing connection, and the method
            // returns false.
            if (getApiPreferences().contains("com.dornelix.Connection.PASSWORD")) {
                return true;
            } else if (callback != null) {
                callback.onError(new RpError(-998));
            }
        }
        return false;
    }

    /**
     * Force logout from account.
     */
    public static void logout() {
        // Order: the state is logged out first, then the connection is closed and cleared, and
        // only then is the logout broadcast sent.
        sApiState.logout();
        if (sActiveConnection != null) sActiveConnection.exit();
        sActiveConnection = null;

        BroadcastHelper.sendActionLogout(getContext());
    }

    /**
     * @param shopIdentity the shop identity for get information.
     *                     Use {@value null} for get information about main shop.
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopInfo> shopGetInfo(final Identity shopIdentity, int flags, RequestCallback<ShopInfo> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<ShopInfo>(getContext(),
                    MessageBuilder.shopGetInfo(shopIdentity, flags),
                    callback) {
                // The returned shop is given the password of the identity it was requested with.
                // For a main shop request, the main shop password is copied only when the returned
                // shop id equals the main shop id.
                @Override public boolean invokeOnComplete(Response<ShopInfo> response) {
                    Shop shop = response.getResult().getShop();
                    if (shopIdentity != null) {
                        shop.setPassword(shopIdentity.getPassword());
                    } else if (shop.getId() != null && BaseHonkioApi.getMainShopIdentity() != null &&
                            shop.getId().equals(BaseHonkioApi.getMainShopIdentity().getId())) {
                        shop.setPassword(BaseHonkioApi.getMainShopIdentity().getPassword());
                    }
                    return super.invokeOnComplete(response);
                }
            }.execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the shop filter
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopFind> shopFind(ShopFilter filter, int flags, RequestCallback<ShopFind> callback) {
        // Same search with no additional parameters.
        return shopFind(filter, null, flags, callback);
    }

    /**
     *
     * @param id the shops id
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopFind> shopFindById(String id, int flags, RequestCallback<ShopFind> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopFindById(id, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param id the qr id
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopFind> shopFindByQrId(String id, int flags, RequestCallback<ShopFind> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopFindByQrId(id, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the shop filter
     * @param params the additional parameters
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopFind> shopFind(ShopFilter filter, HashMap<String, Object> params, int flags, RequestCallback<ShopFind> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopFind(filter, params, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopProducts> shopGetProducts(ShopProductsFilter filter, int flags, RequestCallback<ShopProducts> callback) {
        // Uses the main shop identity as it is at call time. A null identity is replaced by the
        // main shop again when the message is built.
        return shopGetProducts(filter, getMainShopIdentity(), flags, callback);
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopProducts> shopGetProducts(ShopProductsFilter filter, Identity shopIdentity, int flags, RequestCallback<ShopProducts> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopGetProducts(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter     the filter
     * @param shopIdentity the shop for identity
     * @param flags      the flags. {@link RequestTask.Flags}
     * @param callback   the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Transactions> shopGetTransactions(TransactionFilter filter, Identity shopIdentity, int flags, RequestCallback<Transactions> callback) {
        // Needs a valid active connection as well as initialisation, because the message carries
        // the active connection.
        if (checkApi(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopGetTransactions(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ServerFile> serverGetToU(int flags, RequestCallback<ServerFile> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.serverGetToU(flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param status    the status
     * @param transactionId  the shop transaction id
     * @param shopIdentity the shop for identity
     * @param flags     the flags. {@link RequestTask.Flags}
     * @param callback  the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Void> transactionSetStatus(String status, String transactionId, Identity shopIdentity, int flags, RequestCallback<Void> callback) {
        // Needs a valid active connection, since the status is set through the active connection.
        if (checkApi(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.transactionSetStatus(status, transactionId, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param transferId    the shop transaction id
     * @param shopIdentity the shop for identity
     * @param flags     the flags. {@link RequestTask.Flags}
     * @param callback  the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Transaction> shopStamp(String transferId, Identity shopIdentity, int flags, RequestCallback<Transaction> callback) {
        // Needs a valid active connection, since stamping goes through the active connection.
        if (checkApi(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopStamp(transferId, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Schedule> shopGetSplitSchedule(SplitScheduleFilter filter, Identity shopIdentity, int flags, RequestCallback<Schedule> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopGetSplitSchedule(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Schedule> getSplitSchedule(SplitScheduleFilter filter, Identity shopIdentity, int flags, RequestCallback<Schedule> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.getSplitSchedule(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserCommentsList> shopGetRate(UserCommentsFilter filter, Identity shopIdentity, int flags, RequestCallback<UserCommentsList> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.shopGetRate(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param assetId the asset id
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<Asset> userGetAsset(String assetId, int flags, RequestCallback<Asset> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.userGetAsset(assetId, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<AssetList> userAssetList(AssetFilter filter, Identity shopIdentity, int flags, RequestCallback<AssetList> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.userAssetList(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<UserRoleDescriptionsList> userRoleDescriptionsList(UserRoleDescriptionsFilter filter, Identity shopIdentity, int flags, RequestCallback<UserRoleDescriptionsList> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.userRoleDescriptionsList(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param code the alias for the role
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static Task userRoleDescription(String code, Identity shopIdentity, int flags, final RequestCallback<UserRoleDescription> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.userRoleDescription(code, shopIdentity, flags),
                    new RequestCallback<UserRoleDescriptionsList>() {
                        @Override public boolean onComplete(Response<UserRoleDescriptionsList> response) {
                            // Only the first matching description is delivered. An empty list goes
                            // to the error path with the response's error.
                            if (response.isStatusAccept() && response.getResult().getList().size()>0) {
                                return callback.onComplete(new Response<>(response, response.getResult().getList().get(0)));
                            } else {
                                return onError(response.getAnyError());
                            }
                        }

                        @Override public boolean onError(RpError error) {
                            return callback.onError(error);
                        }
                    }).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param structureId the structure id
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<HkStructureList> userStructureList(String structureId, Identity shopIdentity, int flags, RequestCallback<HkStructureList> callback) {
        // A single id is wrapped in a one-element array and uses the same request as the array
        // form.
        return userStructureList(new String[] {structureId}, shopIdentity, flags, callback);
    }

    /**
     *
     * @param structureIds the structure ids
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<HkStructureList> userStructureList(String[] structureIds, Identity shopIdentity, int flags, RequestCallback<HkStructureList> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.structureList(structureIds, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param structureId the structure id
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    @Deprecated
    public static RequestTask<HkStructureList> assetStructureList(String structureId, Identity shopIdentity, int flags, RequestCallback<HkStructureList> callback) {
        // A single id is wrapped in a one-element array and uses the same request as the array
        // form.
        return assetStructureList(new String[] {structureId}, shopIdentity, flags, callback);
    }

    /**
     *
     * @param structureIds the structure ids
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    @Deprecated
    public static RequestTask<HkStructureList> assetStructureList(String[] structureIds, Identity shopIdentity, int flags, RequestCallback<HkStructureList> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.assetStructure(structureIds, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<CalendarSchedule> getSchedule(ScheduleFilter filter, Identity shopIdentity, int flags, RequestCallback<CalendarSchedule> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.getSchedule(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }

    /**
     *
     * @param filter the filter
     * @param shopIdentity the shop for identity
     * @param flags the flags. {@link RequestTask.Flags}
     * @param callback callback the callback for method.
     * @return the request task object.
     */
    public static RequestTask<ShopProducts> getScheduleProducts(ScheduleFilter filter, Identity shopIdentity, int flags, RequestCallback<ShopProducts> callback) {
        if (checkInitialisation(callback)) {
            return new WebServiceAsync<>(
                    getContext(),
                    MessageBuilder.getScheduleProducts(filter, shopIdentity, flags),
                    callback).execute();
        } else {
            return null;
        }
    }
    // Data
    // -------------------------------------------------------------------------------------------------------------

    public static ProtocolFactory getProtocolFactory() {
        // Double-checked creation under STATIC_LOCK, so concurrent first callers end up with one
        // default JSON factory.
        if (sProtocolFactory == null) {
            synchronized (STATIC_LOCK) {
                if (sProtocolFactory == null) sProtocolFactory = new JsonProtocolFactory();
            }
        }
        return sProtocolFactory;
    }

    /**
     * Determines working mode.<br>
     * If return true means that all requests are returns only from cache.
     * @return false always.
     */
    @Deprecated
    public static boolean isOnOfflineMode() {
        // Deprecated, and always returns false.
        return false;
    }

    /**
     * @return active connection.
     */
    public static Connection getActiveConnection() {
        synchronized (STATIC_LOCK) {
            return sActiveConnection;
        }
    }

    /**
     * Server information.
     * @return server information. Before loading server data will be returned <b>null</b>
     */
    public static ServerInfo getServerInfo() {
        return sApiState != null ? sApiState.getServerInfo() : null;
    }

    /**
     * Application information.
     * @return application information. Before loading server data will be returned <b>null</b>
     */
    public static AppInfo getAppInfo() {
        return sApiState != null ? sApiState.getAppInfo() : null;
    }

    /**
     * Main Shop information.
     * @return main Shop information. Before loading server data will be returned <b>null</b>
     */
    public static ShopInfo getMainShopInfo() {
        return sApiState != null ? sApiState.getMainShopInfo() : null;
    }

    /**
     * Main shop Identity.
     * @return Main shop Identity. Before loading server data will be returned <b>null</b>
     */
    public static Identity getMainShopIdentity() {
        return sApiState != null ? sApiState.getMainShopIdentity() : null;
    }

    /**
     * The current Context (will be use on requests).
     * @return current Context. Before set or after finish will be returned <b>null</b>
     */
    public static Context getContext() {
        return sApiState != null ? sApiState.getContext() : null;
    }

    /**
     * The URL for connect to server.
     * @return URL for connect to server. Before set or after finish will be returned <b>null</b>
     */
    public static String getUrl() {
        return sApiState != null ? sApiState.getUrl() : null;
    }

    /**
     * The current app Identity.
     * @return current app Identity. Before set or after finish will be returned <b>null</b>
     */
    public static Identity getAppIdentity() {
        return sApiState != null ? sApiState.getAppIdentity() : null;
    }

    /**
     * The SharedPreferences object.
     * @return SharedPreferences object. Before set or after finish will be returned <b>null</b>
     */
    public static SharedPreferences getApiPreferences() {
        // Created lazily under the lock. It stays null until a context is available.
        synchronized (STATIC_LOCK) {
            if (sApiPreferences == null && getContext() != null) {
                sApiPreferences = getContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            }
            return sApiPreferences;
        }
    }

    /**
     * Use for detect is Api was initialized on this application life cycle.
     * @return true, if it is initializing.
     */
    public static boolean isInitialised() {
        // Calling initInstance is not enough. Server, app and main shop info must all be loaded,
        // which loadServerData does.
        return sApiState != null &&
                getMainShopInfo() != null &&
                getServerInfo() != null &&
                getAppInfo() != null;
    }

    /**
     * Use for detect is connection is valid and Api was initialized on this application life cycle.
     * @return true, if it is connected to server.
     */
    public static boolean isConnected() {
        Connection connection = getActiveConnection();
        // Needs both a valid connection and full initialisation, so it stays false between login
        // and the end of loadServerData.
        return (connection != null && connection.isValid() && isInitialised());
    }

    /**
     * Changed the location finder.
     * @param locationFinder the new location finder
     */
    public static void setLocationFinder(LocationFinder locationFinder) {
        // The old finder is stopped before it is replaced, so two finders never run at once
        // through this setter.
        if (sLocationFinder != null) sLocationFinder.stop();
        sLocationFinder = locationFinder;
    }

    /**
     * @return the location finder
     */
    public static LocationFinder getLocationFinder() {
        // Created on first use when none was set. It uses the current context, which is null
        // before initInstance.
        if (sLocationFinder == null) {
            sLocationFinder = new LocationFinder(getContext());
        }
        return sLocationFinder;
    }

    /**
     * @return current device location
     */
    public static Location getLocation() {
        return getLocationFinder().getLocation();
    }

    /**
     * Calculate approximately time stamp on server. The deference of time between server and device
     * is calculate after <i>shopgetinfo</i> request.
     * @param deviceTimeStamp the time stamp of this device
     * @return approximately time stamp on server
     */
    public static long serverTimeMillis(long deviceTimeStamp) {
        // Adds the stored server-minus-device difference to a device time. With a stored 500, a
        // device time of 2,000,000 gives 2,000,500. Before the first successful shop info load the
        // key is absent and the device time comes back unchanged.
        return getApiPreferences().getLong(CACHE_TIME_DIFFERENCE, 0) + deviceTimeStamp;
    }

    /**
     *
     * @param serverTimeStamp the time stamp of server
     * @return approximately time stamp of device
     */
    public static long deviceTimeMillis(long serverTimeStamp) {
        // Inverse of serverTimeMillis. With a stored 500, a server time of 2,000,500 gives
        // 2,000,000. With no stored difference the server time comes back unchanged.
        return serverTimeStamp - getApiPreferences().getLong(CACHE_TIME_DIFFERENCE, 0);
    }

    // Connection methods
    // -------------------------------------------------------------------------------------------------------------

    /**
     * Method for change current pin for account.
     * @param newPin new pin
     */
    public static void changePin(String newPin) {
        getActiveConnection().changePin(newPin);
    }

    /**
     * Method for change current pin for account. The old pin must be checked.
     * @param oldPin old pin
     * @param newPin new pin
     * @return "true" if the password was changed successfully.
     */
    public static boolean changePin(String oldPin, String newPin) {
        // Returns false without touching the connection when not connected.
        return isConnected() && getActiveConnection().changePin(oldPin, newPin);
    }

    /**
     * @param pin for check.
     * @return true when pin is correct.
     */
    public static boolean checkPin(String pin) {
        // Returns false without touching the connection when not connected.
        return isConnected() && getActiveConnection().checkPin(pin);
    }

    // The Helpers
    // -------------------------------------------------------------------------------------------------------------

    /**
     * The helpers method for check is Api was initialized and connection is valid.
     * @param callback the callback
     * @return true if Api is ready to request
     */
    public static boolean checkApi(ErrorCallback callback) {
        // && short-circuits, so an initialisation error is the only one reported, and the
        // connection is checked only once initialisation passes.
        return checkInitialisation(callback) && checkConnection(callback);
    }

    /**
     * The helpers method for check is Api was initialized.
     * @param callback the callback
     * @return true if it is initialized
     */
    public static boolean checkInitialisation(ErrorCallback callback) {
        // Order matters. Missing permissions report -987 and stop there. Only when permissions
        // pass does an incomplete initialisation report -991. At most one error reaches the
        // callback.
        if (checkCriticalPermissions(callback)) {
            if (isInitialised()) {
                return true;
            } else {
                if (callback != null) callback.onError(new RpError(-991));
            }
        }
        return false;
    }

    /**
     * The helpers method for check connection is valid.
     * @param callback the callback
     * @return true if the connection is valid
     */
    public static boolean checkConnection(ErrorCallback callback) {
        // An encrypted connection that is not valid reports -988. No connection, or an unencrypted
        // invalid one, reports -998.
        Connection connection = getActiveConnection();
        if (connection != null && connection.isValid()) {
            return true;
        } else {
            if (callback != null) {
                if (connection != null && connection.isEncrypted()) {
                    callback.onError(new RpError(-988));
                } else {
                    callback.onError(new RpError(-998));
                }
            }
            return false;
        }
    }

    /**
     * Find the most suitable language according to what is supported by the server and the settings of the current device.
     * @return The language code; the device language when server information is not loaded.
     */
    public static String getSuitableLanguage() {
        ServerInfo info = getServerInfo();
        // Before server info is loaded this falls back to the device locale's language code.
        return info != null ? info.getSuitableLanguage() : Locale.getDefault().getLanguage();
    }

    // Request helper
    // -------------------------------------------------------------------------------------------------------------

    static Connection initConnection(SharedPreferences sharedPreferences, String uid, String password) {
        synchronized (STATIC_LOCK) {
            // Replaces any previous active connection. The uid is stored with an empty second
            // argument, and the given password is set as the one-time password.
            sActiveConnection = new Connection(sharedPreferences, uid, "", null);
            sActiveConnection.setOtp(password);
            return sActiveConnection;
        }
    }

    static Connection initConnectionFromCache(final SharedPreferences sharedPreferences, final String pin) throws WrongKeyException {
        synchronized (STATIC_LOCK) {
            // If the constructor throws WrongKeyException, the assignment does not happen and the
            // previous active connection stays in place.
            sActiveConnection = new Connection(sharedPreferences, pin);
            return sActiveConnection;
        }
    }

    static RequestBuilder newRequestBuilder() {
        return getProtocolFactory().newRequestBuilder();
    }

    static <T> ResponseParser<T> newParser(Class<T> resultClass) {
        return getProtocolFactory().newParser(resultClass);
    }

    private static boolean checkCriticalPermissions(ErrorCallback callback) {
        // Checked before every request on all API levels, unlike the start-up check. A missing
        // permission is reported to the callback as error -987 instead of an exception.
        if (checkPermission(getContext(), Manifest.permission.INTERNET) &&
                checkPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
            return true;
        } else {
            if (callback != null) callback.onError(new RpError(-987));
            return false;
        }
    }

    private static boolean checkPermission(Context context, String permission) {
        // Any result other than PERMISSION_DENIED counts as granted. Before initialisation there is
        // no context, and checkInitialisation reports -991 instead.
        return context == null || context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
    }

    private static void throwIfNoPermission(Context context, String permission) {
        if (!checkPermission(context, permission)) {
            throw new SecurityException("Permission denied (missing " + permission + " permission?)");
        }
    }

    /**
     * Task handle for the loadServerData chain. Each step replaces the wrapped task, and
     * completion is kept in a volatile flag so a caller on another thread sees it.
     */
    private static class SimpleRequestTaskWrapper extends TaskWrapper implements SimpleRequestTask {

        private SimpleCallback mCallback;
        private volatile boolean isCompleted = false;

        SimpleRequestTaskWrapper(SimpleCallback callback) {
            mCallback = callback;
        }

        /**
         * A callback attached after the chain already finished gets onComplete right away when
         * isDeliverResult is true. Otherwise it only hears about later events.
         */
        @Override public void setCallback(SimpleCallback callback, boolean isDeliverResult) {
            mCallback = callback;
            if (isDeliverResult && isCompleted()) {
                callback.onComplete();
            }
        }

        @Override public boolean isCompleted() {
            return isCompleted;
        }

        public SimpleCallback getCallback() {
            return mCallback;
        }

        /**
         * The flag is set before the callback runs, so a callback that checks isCompleted sees
         * true.
         */
        public void complete() {
            isCompleted = true;
            if (mCallback != null) mCallback.onComplete();
        }
    }

    // =============================================================================================================
    // The MessageBuilder class
    // =============================================================================================================

    /**
     * The builder for create request messages.
     */
    public static class MessageBuilder {

        /**
         * Create a message for request data from server about server.
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ServerInfo> serverGetInfo(int flags) {
            // Server info is requested without a connection and with a placeholder shop identity,
            // so it can run before login and before any shop is known.
            Message<ServerInfo> message =
                    new Message<>(
                            getContext(),
                            "serverinfo",
                            getUrl(), null, // For server info not need connection
                            new Identity("none", ""), // For server info not need main shop identity
                            getAppIdentity(),
                            newRequestBuilder(),
                            newParser(ServerInfo.class),
                            flags);
            message.setCacheFileName("serverinfo", false);
            // On the first load server info is not yet stored, so the language here is the device
            // locale's.
            message.addParameter("query_language", getSuitableLanguage());
            message.setHashIgnore(true);
            return message;
        }

        /**
         * Create a message for request data from server about application.
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<AppInfo> appGetInfo(int flags) {
            Message<AppInfo> message =
                    new Message<>(
                            getContext(),
                            "appinfo",
                            getUrl(), null, // For app info not need connection
                            new Identity("none", ""), // For app info not need main shop identity
                            getAppIdentity(),
                            newRequestBuilder(),
                            newParser(AppInfo.class),
                            flags);
            message.setCacheFileName("appinfo", false);
            message.setHashIgnore(true);
            return message;
        }

        /**
         * Create a message for request data from server about Shop.
         * @param shopIdentity the shop identity for get information.
         *                     Use {@value null} for get information about main shop.
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ShopInfo> shopGetInfo(Identity shopIdentity, int flags) {
            // A null identity falls back to the main shop identity as it is at message build time.
            Message<ShopInfo> message = new Message<>(
                            getContext(),
                            "shopinfo",
                            getUrl(), null, // For shop info not need connection
                            shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                            getAppIdentity(),
                            newRequestBuilder(),
                            newParser(ShopInfo.class),
                            flags);
            // The boolean passed here is true, unlike serverinfo and appinfo. Shop products and
            // the only-valid transaction list pass true as well.
            message.setCacheFileName("shopinfo", true);
            message.addParameter("query_show_ratings", true);
            return message;
        }

        /**
         * Create a message for request data from server about Shops.
         * @param id the shop ID
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ShopFind> shopFindById(String id, int flags) {
            HashMap<String, Object> additionalParams = new HashMap<>(1);
            additionalParams.put("shopid", id);
            // Builds a shop search with no filter and only the shopid parameter.
            return shopFind(null, additionalParams, flags);
        }

        /**
         * Create a message for request data from server about Shops.
         * @param code the shop code data from QR
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ShopFind> shopFindByQrId(String code, int flags) {
            HashMap<String, Object> additionalParams = new HashMap<>(1);
            additionalParams.put("qrid", code);
            // Builds a shop search with no filter and only the qrid parameter.
            return shopFind(null, additionalParams, flags);
        }

        /**
         * Create a message for request data from server about Shops.
         * @param filter the shop filter
         * @param additionalParams the additional parameters
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ShopFind> shopFind(ShopFilter filter, HashMap<String, Object> additionalParams, int flags) {
            Message<ShopFind> message = new Message<>(
                    getContext(),
                    "shopfind",
                    getUrl(), null, // For shop search not need connection
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(ShopFind.class),
                    flags);

            // The filter is applied first and the additional parameters are added after it.
            if (filter != null) filter.applyTo(message);
            if (additionalParams != null) message.addParameters(additionalParams);

            return message;
        }

        /**
         * Create a message for request data from server about Products of shop.
         * @param filter the filter
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ShopProducts> shopGetProducts(ShopProductsFilter filter, int flags) {
            return shopGetProducts(filter, getMainShopIdentity(), flags);
        }

        /**
         * Create a message for request data from server about Products of shop.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ShopProducts> shopGetProducts(ShopProductsFilter filter, Identity shopIdentity, int flags) {
            Message<ShopProducts> message = new Message<>(
                    getContext(),
                    "shopgetproducts",
                    getUrl(), null, // Not need connection
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(ShopProducts.class),
                    flags);
            // The language is added before the filter is applied.
            message.setCacheFileName("shopgetproducts", true);
            message.addParameter("query_language", getSuitableLanguage());
            if (filter != null) filter.applyTo(message);
            return message;
        }

        /**
         * Create a message for request data from server about Transactions of shop.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<Transactions> shopGetTransactions(TransactionFilter filter, Identity shopIdentity, int flags) {
            Message<Transactions> message = new Message<>(
                    getContext(),
                    "shoptransaction",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Transactions.class),
                    flags);

            // The null check avoids unboxing a null Boolean. Only an explicit true selects the
            // separate cache file, and other lists use the message default.
            if (filter != null && filter.getOnlyValid() != null && filter.getOnlyValid()) {
                message.setCacheFileName("shoptransaction_onlyValid", true);
            }

            if (filter != null) filter.applyTo(message);

            message.addParameter(null, filter);
            return message;
        }

        /**
         * Create a message for request data from server about ToU of server.
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ServerFile> serverGetToU(int flags) {
            Connection connection = getActiveConnection();
            // An invalid connection is dropped, so the terms request is sent without one instead
            // of failing.
            if (connection != null && !connection.isValid()) connection = null;
            Message<ServerFile> message = new Message<>(
                    getContext(),
                    "servergettou",
                    getUrl(), connection, // Connection is used only when valid
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(ServerFile.class),
                    flags);
            message.setCacheFileName("servergettou", false);
            message.addParameter("query_language", getSuitableLanguage());
            return message;
        }

        /**
         * Create a message for set status to transaction.
         * @param status the status
         * @param transactionId the shop transaction id
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<Void> transactionSetStatus(String status, String transactionId, Identity shopIdentity, int flags) {
            Message<Void> message = new Message<>(
                    getContext(),
                    "statusset",
                    getUrl(), getActiveConnection(), // For setting status need active connection
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Void.class),
                    flags);
            message.addParameter("id", transactionId);
            message.addParameter("status", status);
            return message;
        }

        /**
         * Create a message for stamp specified transaction.
         * @param transactionId  the shop transaction id
         * @param shopIdentity the shop for identity
         * @param flags     the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<Transaction> shopStamp(String transactionId, Identity shopIdentity, int flags) {
            Message<Transaction> message = new Message<>(
                    getContext(),
                    "shopstamp",
                    getUrl(), getActiveConnection(), // For stamping need active connection
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Transaction.class),
                    flags);
            message.addParameter("id", transactionId);
            return message;
        }

        /**
         * Create a message for get split schedule and total fee.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<Schedule> shopGetSplitSchedule(SplitScheduleFilter filter, Identity shopIdentity, int flags) {
            Message<Schedule> message = new Message<>(
                    getContext(),
                    "shopgetsplitschedule",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Schedule.class),
                    flags);
            if (filter != null) filter.applyTo(message);
            return message;
        }

        /**
         * Create a message for get split schedule and total fee.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<Schedule> getSplitSchedule(SplitScheduleFilter filter, Identity shopIdentity, int flags) {
            Message<Schedule> message = new Message<>(
                    getContext(),
                    "getsplitschedule",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Schedule.class),
                    flags);
            if (filter != null) filter.applyTo(message);
            return message;
        }

        /**
         * Create a message for request rate(ratings and comments) data from server about Shop.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<UserCommentsList> shopGetRate(UserCommentsFilter filter, Identity shopIdentity, int flags) {
            Message<UserCommentsList> message = new Message<>(
                    getContext(),
                    "shopgetrate",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(UserCommentsList.class),
                    flags);
            if (filter != null) filter.applyTo(message);
            return message;
        }

        /**
         * Create a message for request asset data from server.
         * @param assetId the asset id
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<Asset> userGetAsset(String assetId, int flags) {
            Message<Asset> message = new Message<>(
                    getContext(),
                    "usergetasset",
                    getUrl(), getActiveConnection(),
                    getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(Asset.class),
                    flags);
            message.addParameter("id", assetId);
            return message;
        }

        /**
         * Create a message for request list of assets from server.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<AssetList> userAssetList(AssetFilter filter, Identity shopIdentity, int flags) {
            Message<AssetList> message = new Message<>(
                    getContext(),
                    "userassetlist",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(AssetList.class),
                    flags);
            if (filter != null) filter.applyTo(message);
            return message;
        }

        /**
         * Create a message for request list of role descriptions from server.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<UserRoleDescriptionsList> userRoleDescriptionsList(UserRoleDescriptionsFilter filter, Identity shopIdentity, int flags) {
            Message<UserRoleDescriptionsList> message = new Message<>(
                    getContext(),
                    "getmerchantroles",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(UserRoleDescriptionsList.class),
                    flags);
            if (filter != null) filter.applyTo(message);
            return message;
        }

        /**
         * Create a message for request role description by code from server.
         * @param code the alias for the role
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<UserRoleDescriptionsList> userRoleDescription(String code, Identity shopIdentity, int flags) {
            Message<UserRoleDescriptionsList> message = new Message<>(
                    getContext(),
                    "getmerchantroles",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(UserRoleDescriptionsList.class),
                    flags);
            // Same command as the list request, narrowed by the role code.
            message.addParameter("query_code", code);
            return message;
        }

        /**
         * Create a message for request asset structures from server.
         * @param structureIds the structure ids
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        @Deprecated
        public static Message<HkStructureList> assetStructure(String[] structureIds, Identity shopIdentity, int flags) {
            Message<HkStructureList> message = new Message<>(
                    getContext(),
                    "userassetstructurelist",
                    getUrl(), getActiveConnection(),
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(HkStructureList.class),
                    flags);
            // The whole id array is sent under one parameter name.
            message.addParameter("query_id", structureIds);
            return message;
        }

        /**
         * Create a message for request structures from server.
         * @param structureIds the structure ids
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<HkStructureList> structureList(String[] structureIds, Identity shopIdentity, int flags) {
            // Sent without a connection, unlike the deprecated assetStructure, which uses the
            // active one.
            Message<HkStructureList> message = new Message<>(
                    getContext(),
                    "sructurelist",
                    getUrl(), null,
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(HkStructureList.class),
                    flags);
            // The whole id array is sent under one parameter name.
            message.addParameter("query_id", structureIds);
            return message;
        }

        /**
         * Create a message for request calendar schedule from server.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<CalendarSchedule> getSchedule(ScheduleFilter filter, Identity shopIdentity, int flags) {
            Message<CalendarSchedule> message = new Message<>(
                    getContext(),
                    "getschedule",
                    getUrl(), null,
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(CalendarSchedule.class),
                    flags);
            if (filter != null) filter.applyTo(message);
            return message;
        }

        /**
         * Create a message for request products of schedule from server.
         * @param filter the filter
         * @param shopIdentity the shop for identity
         * @param flags the flags. {@link RequestTask.Flags}
         * @return Message object for {@link com.dornelix.sdk.api.web.WebServiceAsync}
         */
        public static Message<ShopProducts> getScheduleProducts(ScheduleFilter filter, Identity shopIdentity, int flags) {
            Message<ShopProducts> message = new Message<>(
                    getContext(),
                    "getscheduleproducts",
                    getUrl(), null,
                    shopIdentity != null ? shopIdentity : getMainShopIdentity(),
                    getAppIdentity(),
                    newRequestBuilder(),
                    newParser(ShopProducts.class),
                    flags);
            if (filter != null) filter.applyTo(message);
            return message;
        }
    }
}
