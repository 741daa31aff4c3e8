package com.dornelix.sdk.api.web.message;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dornelix.sdk.api.BaseHonkioApi;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.exception.WrongHashException;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.utils.ApiHash;
import com.dornelix.sdk.api.utils.LocationFinder;
import com.dornelix.sdk.api.web.Connection;
import com.dornelix.sdk.api.web.protocol.RequestBuilder;
import com.dornelix.sdk.api.web.protocol.ResponseParser;
import com.dornelix.sdk.api.web.response.Response;

import java.lang.ref.SoftReference;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Client sends a message to the server that represents a command.<br>
 * Message contains command name and default request parameters. <br>
 * Also message creates a warping shell for {@link Connection}, request and response representation. <br> 
 * <b>Note: </b>You can change Shop identity or add custom parameters, but it may cause illegal command usage and error in server API.
 * 
 * @param <Resp> Response type.
 */
public class Message<Resp> {

    public static final int FLAG_OFFLINE_MODE = 0x0001;
    public static final int FLAG_ONLINE_MODE = 0x0002;
    public static final int FLAG_NO_CACHE = 0x0004;
    public static final int FLAG_NO_RESPONSE_WARNING = 0x0020;
    public static final int FLAG_NO_ERROR_WARNING = 0x0010;
    /**
     * Combined mask, 0x0030, which suppresses both response and error warnings.
     */
    public static final int FLAG_NO_WARNING = FLAG_NO_RESPONSE_WARNING | FLAG_NO_ERROR_WARNING;
    public static final int FLAG_LOW_PRIORITY = 0x0040;
    public static final int FLAG_HIGH_PRIORITY = 0x0080;

    /**
     * Marker for "no device ID". It is compared by value in buildRequestMap and never sent.
     */
    private static final String EMPTY_IDENTITY_PLUGIN = "NONE";
    private static final String IDENTITY_PREFIX = "dA";
    private static final String IDENTITY_CLIENT_SEPARATOR = ";";
    /**
     * Length, in characters, of the random value added to every request.
     */
    private static final int RANDOM_LENGTH = 40;

    /**
     * Guards the lazy creation of sIdentityPlugin.
     */
    private static final Object STATIC_LOCK = new Object();

    private final String mCommand;
    private final String mUrl;
    private final Connection mConnection;
    private Identity mShopIdentity;
    private Identity mAppIdentity;

    private final Map<String, Object> mParameters = new HashMap<String, Object>();
    private final RequestBuilder mRequestBuilder;
    private final ResponseParser<Resp> mResponseParser;

    private int mFlags;
    private String mBroadcastCommand;
    private String mCacheFileName;
    private boolean isCacheDependsOnShop = false;
    private boolean isSupportOffline = true;
    private boolean isIgnoreHash = false;

    private SoftReference<Context> mContext;

    // Caching //
    private static String sIdentityClientCache;
    private static String sIdentityPlugin;
    // End Caching //

    /**
     * Creates a new command message.
     *
     * @param context application context.
     * @param command command name.
     * @param url service URL.
     * @param connection Client's connection.
     * @param shopId Shop account to be used for calculating hash.
     * @param appIdentity application to be used for calculating hash.
     * @param requestBuilder {@link RequestBuilder}.
     * @param responseParser {@link ResponseParser}.
     * @param flags Message flags, see <b>FLAG_*</b> constants.
     * @throws IllegalArgumentException if Context or command or request builder or response parser is null.
     * @see #FLAG_OFFLINE_MODE
     * @see #FLAG_NO_CACHE
     * @see #FLAG_NO_ERROR_WARNING
     * @see #FLAG_NO_WARNING
     */
    public Message(Context context, String command, String url, Connection connection, Identity shopId, Identity appIdentity, RequestBuilder requestBuilder,
                   ResponseParser<Resp> responseParser, int flags) {

        // Fails fast, because each of these is dereferenced later without a null check.
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }
        if (command == null) {
            throw new IllegalArgumentException("Command must be not null");
        }
        if (requestBuilder == null) {
            throw new IllegalArgumentException("RequestBuilder must be not null");
        }
        if (responseParser == null) {
            throw new IllegalArgumentException("ResponseParser must be not null");
        }

        // Only the application context is kept, so a message never holds an Activity alive.
        mContext = new SoftReference<Context>(context.getApplicationContext());
        mCommand = command;
        // The URL and connection may be null. Without a connection the login fields are left out
        // of the request.
        mUrl = url;
        mConnection = connection;
        mShopIdentity = shopId;
        mAppIdentity = appIdentity;
        mRequestBuilder = requestBuilder;
        mResponseParser = responseParser;
        mFlags = flags;
    }

    /**
     * Creates a new command message.
     *
     * @param context application context.
     * @param command command name.
     * @param connection Client's connection.
     * @param shopId Shop account to be used for calculating hash.
     * @param responseParser {@link ResponseParser}.
     * @param flags Message flags, see <b>FLAG_*</b> constants.
     * @throws IllegalArgumentException if Context or command or request builder or response parser is null.
     * @see #FLAG_OFFLINE_MODE
     * @see #FLAG_NO_CACHE
     * @see #FLAG_NO_ERROR_WARNING
     * @see #FLAG_NO_WARNING
     */
    public Message(Context context, String command, Connection connection, Identity shopId, ResponseParser<Resp> responseParser, int flags) {
        // The URL, app identity and request builder are taken from BaseHonkioApi at construction,
        // not when the request is built.
        this(context, command, BaseHonkioApi.getUrl(), connection, shopId, BaseHonkioApi.getAppIdentity(), BaseHonkioApi.getProtocolFactory().newRequestBuilder(), responseParser, flags);
    }

    /**
     * Returns unique identity plugin of the device.<br>
     * Base on unique ID of the device. There is cached.
     *
     * @param context Application context.
     * @return identity plugin.
     */
    public static String getIdentityPlugin(Context context) {
        synchronized (STATIC_LOCK) {
            // Computed once per process under STATIC_LOCK. A missing or refused device ID is cached
            // as "NONE" too and is not looked up again.
            if (sIdentityPlugin == null) {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                String deviceId = null;
                try {
                    deviceId = tManager.getDeviceId();
                } catch (SecurityException e) {
                    // READ_PHONE_STATE refused, or the platform keeps the device ID from apps
                }
                if (deviceId != null) {
                    // The "dA" prefix is followed by the MD5 of the device ID.
                    sIdentityPlugin = IDENTITY_PREFIX + ApiHash.md5(deviceId);
                } else {
                    // This value makes buildRequestMap leave identity_plugindata out of the
                    // request.
                    sIdentityPlugin = EMPTY_IDENTITY_PLUGIN;
                }
            }
            return sIdentityPlugin;
        }

    }

    /**
     * Generate a random string of fixed length.
     *
     * @param length String length.
     * @return generated string.
     */
    static String generateRandomString(int length) {
        final int MIN_CHAR = 35;
        final int MAX_CHAR = 128;
        SecureRandom generator = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder();
        char tempChar;
        for (int i = 0; i < length; i++) {
            // nextInt(93) returns 0 to 92, so each character falls between 35 ('#') and 127.
            // MAX_CHAR itself never occurs.
            tempChar = (char) (generator.nextInt(MAX_CHAR - MIN_CHAR) + MIN_CHAR);
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    /**
     * Adds a parameter to the command.
     *
     * @param name parameter name.
     * @param value parameter value. If it is null then the empty string will be added instead.
     */
    public void addParameter(String name, Object value) {
        // A null value is stored as "", so getParameter returns "" rather than null for this key.
        // addParameters does not convert nulls this way.
        Object p = value == null ? "" : value;
        mParameters.put(name, p);
    }

    /**
     * Adds all parameters to the command.
     *
     * @param parameters request parameters.
     */
    public void addParameters(Map<String, Object> parameters) {
        if (parameters != null) {
            mParameters.putAll(parameters);
        }
    }

    /**
     * Returns a parameter value.
     *
     * @param name parameter name.
     * @return parameter value or null if nothing was found.
     */
    public Object getParameter(String name) {
        return mParameters.get(name);
    }

    /**
     * Removes parameter from the command.
     *
     * @param name parameter name.
     */
    public void removeParameter(String name) {
        mParameters.remove(name);
    }

    /**
     * Parses response data for this command.
     *
     * @param input String response.
     * @return parsed response.
     * @throws WrongHashException if response hash differs from calculated hash.
     */
    public Response<Resp> parseResponse(String input) throws WrongHashException {
        // With hashing ignored the parser gets a null password. Otherwise it gets the combined
        // password, which may be "" when neither identity has one.
        Response<Resp> response = mResponseParser.parse(this, input, isIgnoreHash ? null : getHashPassword());
        if (response != null) {
            Identity shopIdentity = getShopIdentity();
            if (shopIdentity != null) {
                // Uses the effective shop, so the main shop fallback is stamped when no shop was
                // set on the message.
                Response.Editor.setShopId(response, shopIdentity.getId());
            }
            response.setMessage(this);
        }
        return response;
    }

    /**
     * Gets command name.
     *
     * @return command name.
     */
    public String getCommand() {
        return mCommand;
    }

    /**
     * Returns service url.
     *
     * @return URL
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Gets connection for the command.
     *
     * @return connection.
     */
    public Connection getConnection() {
        return mConnection;
    }

    /**
     * Returns shop identity.
     *
     * @return shop identity.
     */
    public Identity getShopIdentity() {
        // The fallback is read on every call, so a message with no explicit shop follows any later
        // change of the main shop identity.
        return mShopIdentity == null ? BaseHonkioApi.getMainShopIdentity() : mShopIdentity;
    }

    /**
     * Sets shop identity.
     *
     * @param identity Shop identity.
     */
    public void setShopIdentity(Identity identity) {
        mShopIdentity = identity;
    }

    /**
     * Gets cache file name for the command.
     *
     * @return cache file name.
     */
    public String getCacheFileName() {
        // The shop ID is appended only when a name is set, the cache is shop-dependent and the
        // effective shop has an ID. For example, "orders" with shop "42" gives "orders_42".
        // Otherwise the plain name is returned.
        if ((mCacheFileName != null) && (isCacheDependsOnShop) && (getShopIdentity() != null) && (getShopIdentity().getId() != null)) {
            return mCacheFileName + "_" + getShopIdentity().getId();
        }
        return mCacheFileName;
    }

    /**
     * Sets cache file name for the command.
     *
     * @param fileName file name.
     * @param isshop response is dependent on shop.
     */
    public void setCacheFileName(String fileName, boolean isshop) {
        mCacheFileName = fileName;
        isCacheDependsOnShop = isshop;
    }

    /**
     * Returns flags of the message.
     *
     * @return Message flags.
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * Sets message flags.
     *
     * @param flags Message flags.
     */
    public void setFlags(int flags) {
        mFlags = flags;
    }

    /**
     * Returns true if message has flag state.
     *
     * @param flags Message flags.
     * @return true if has specific flag.
     */
    public boolean isHasFlag(int flags) {
        // Every bit of the argument must be set. isHasFlag(FLAG_NO_WARNING) is true only when both
        // 0x0010 and 0x0020 are set, and isHasFlag(0) is always true.
        return (this.mFlags & flags) == flags;
    }

    /**
     * Returns true if work with message must be offline, else false.
     *
     * @return true if work with message must be offline, else false.
     */
    public boolean isOffline() {
        // online flag overrides offline flag
        if ((mFlags & FLAG_ONLINE_MODE) == FLAG_ONLINE_MODE) {
            // When both the online and offline flags are set, the message is treated as online.
            return false;
        }

        if ((mFlags & FLAG_OFFLINE_MODE) == FLAG_OFFLINE_MODE) {
            return true;
        }
        return false;
    }

    /**
     * Returns broadcast command for the message.
     * <p/>
     * <b>Note: </b> If broadcast command null then return command.
     *
     * @return broadcast command.
     */
    public String getBroadcastCommand() {
        // Falls back to the command name when no broadcast command was set.
        return mBroadcastCommand != null ? mBroadcastCommand : mCommand;
    }

    /**
     * Sets broadcast command for the message.
     *
     * @param broadcastCommand broadcast command.
     */
    public void setBroadcastCommand(String broadcastCommand) {
        mBroadcastCommand = broadcastCommand;
    }

    /**
     * Returns <b>true</b> if this command can work offline.<br> Default value is <b>true</b>.
     *
     * @return <b>true</b> if this command can work offline, else false.
     */
    public boolean isSupportOffline() {
        return isSupportOffline;
    }

    /**
     * Sets <b>true</b> if this command can work offline. <br> Default value is <b>true</b>.
     *
     * @param isSupportOffline <b>true</b> if this command can work offline, else false.
     */
    public void setSupportOffline(boolean isSupportOffline) {
        this.isSupportOffline = isSupportOffline;
    }

    /**
     * Sets to ignore hash.
     *
     * @param isIgnoreHash <b>true</b> to ignore hash, <b>false</b> not to ignore hash.
     */
    public void setHashIgnore(boolean isIgnoreHash) {
        this.isIgnoreHash = isIgnoreHash;
    }

    /**
     * Builds {@link Map} that represents a request.
     *
     * @return {@link Map}.
     */
    public Map<String, Object> buildRequestMap() {
        Map<String, Object> request = new HashMap<String, Object>();

        Identity shopIdentity = getShopIdentity();
        if (shopIdentity != null && shopIdentity.getId() != null) {
            request.put("shop", shopIdentity.getId());
        }

        if (mConnection != null) {
            request.put("login_identity", mConnection.getLogin());
            // The connection's one-time password is sent as the login password.
            request.put("login_password", mConnection.getOtp());
        }

        Location location = HonkioApi.getLocation();

        if (location != null) {
            request.put("html_latitude", LocationFinder.formatLocation(location.getLatitude()));
            request.put("html_longitude", LocationFinder.formatLocation(location.getLongitude()));

            if (location.hasAccuracy()) {
                // The accuracy is truncated to whole units, so 12.9 is sent as "12".
                request.put("html_accuracy", Integer.toString((int) location.getAccuracy()));
            }
        }

        request.put(Param.LANGUAGE, HonkioApi.getSuitableLanguage());
        // The protocol version is always sent as "1".
        request.put(Param.VERSION, "1");
        // A new random value is made on every build, so two builds of the same message differ and
        // carry different hashes.
        request.put(Param.RANDOM, generateRandomString(RANDOM_LENGTH));
        request.put(Param.IDENTITY_CLIENT, generateIdentityClient(mContext.get()));

        // The plugin data is sent only when a device ID was available.
        String idPlugin = getIdentityPlugin(mContext.get());
        if (!EMPTY_IDENTITY_PLUGIN.equals(idPlugin)) {
            request.put(Param.IDENTITY_PLUGIN, idPlugin);
        }

        // Caller parameters are merged after the defaults, so a parameter with the same key
        // replaces any default (shop, login, language, random, identity fields) in the sent
        // request.
        request.putAll(mParameters);
        // Written last so that no added parameter named "command" can change the command that is
        // sent.
        request.put("command", mCommand);

        return request;
    }

    /**
     * Builds {@link Map} that represents a request with hash.
     *
     * @return {@link Map} representation.
     */
    public Map<String, Object> buildRequestMapWithHash() {
        // The hash is computed over the finished map, so any entry added or changed after putHash
        // is not covered by it.
        return putHash(buildRequestMap());
    }

    /**
     * Adds hash to existing request parameters.
     *
     * @param request request parameters.
     * @return request parameters with added hash.
     */
    public Map<String, Object> putHash(Map<String, Object> request) {
        String password = getHashPassword();
        // With no shop or app password the request goes out without a "hash" entry at all.
        if (!TextUtils.isEmpty(password)) {
            request.put("hash", mRequestBuilder.calculateHash(request, password));
        }
        return request;
    }

    /**
     * Builds a request for this command.
     *
     * @return request string.
     */
    public String buildRequest() {
        return mRequestBuilder.build(buildRequestMapWithHash());
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        } else if (this.getClass().getGenericSuperclass() != object.getClass().getGenericSuperclass()) {
            return false;
        }

        @SuppressWarnings("unchecked") Message<Object> message = (Message<Object>) object;

        if (!this.getClass().getGenericSuperclass().equals(message.getClass().getGenericSuperclass())) {
            return false;
        }

        // Compares the stored fields, not the fallbacks. A message with no shop identity is
        // unequal to one set explicitly to the main shop.
        if (!TextUtils.equals(mCommand, message.mCommand) || !TextUtils.equals(mUrl, message.mUrl) || !TextUtils.equals(mBroadcastCommand, message.mBroadcastCommand)
            || !TextUtils.equals(mCacheFileName, message.mCacheFileName)) {
            return false;
        }
        // Null-safe equality. Both null count as equal, and one null counts as unequal.
        if ((mShopIdentity != null && !mShopIdentity.equals(message.mShopIdentity)) || (mShopIdentity == null && message.mShopIdentity != null)) {
            return false;
        }

        if ((mAppIdentity != null && !mAppIdentity.equals(message.mAppIdentity)) || (mAppIdentity == null && message.mAppIdentity != null)) {
            return false;
        }

        // Connections must be the same instance. equals on Connection is not used here.
        if (mConnection != message.mConnection) {
            return false;
        }

        if (mFlags != message.mFlags) {
            return false;
        }

        if (isCacheDependsOnShop != message.isCacheDependsOnShop) {
            return false;
        }

        if (isSupportOffline != message.isSupportOffline) {
            return false;
        }

        if (isIgnoreHash != message.isIgnoreHash) {
            return false;
        }

        return mRequestBuilder.equals(message.mRequestBuilder) && mResponseParser.equals(message.mResponseParser) && mParameters.equals(message.mParameters);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{mCommand, mUrl, mBroadcastCommand, mCacheFileName, mShopIdentity,
                mAppIdentity, mFlags});
    }

    protected String getHashPassword() {
        Identity shopIdentity = getShopIdentity();
        StringBuilder sb = new StringBuilder();
        // The hash password is the shop password followed by the app password. For example, shop
        // "ab" and app "cd" give "abcd". A null password or identity is skipped, and if both are
        // missing the result is "".
        if (shopIdentity != null && shopIdentity.getPassword() != null) {
            sb.append(shopIdentity.getPassword());
        }
        if (mAppIdentity != null && mAppIdentity.getPassword() != null) {
            sb.append(mAppIdentity.getPassword());
        }
        return sb.toString();
    }

    // Private: Identity Client
    // <<<<<
    private String generateIdentityClient(Context context) {
        // Cached for the whole process. The first Message to build a request fixes the value, as
        // "<appId>;android;<versionName>", for every later message, whatever their own app
        // identity. mAppIdentity must be non-null on that first call.
        if (sIdentityClientCache == null) {
            StringBuilder stringBuilder = new StringBuilder();
            // App Identity
            stringBuilder.append(mAppIdentity.getId()).append(IDENTITY_CLIENT_SEPARATOR);
            // Platform
            stringBuilder.append("android").append(IDENTITY_CLIENT_SEPARATOR);
            // App version
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pInfo != null) {
                stringBuilder.append(pInfo.versionName);
            } else {
                // Used as the version when the package info cannot be read.
                stringBuilder.append("0.00.0000");
            }

            sIdentityClientCache = stringBuilder.toString();
        }
        return sIdentityClientCache;
    }
    // >>>>>

    public final class Param {

        public static final String VERSION = "version";
        public static final String COMMAND = "command";
        public static final String STATUS = "status";
        public static final String ID = "id";
        /**
         * buildRequestMap writes "shop", "login_identity", "login_password" and the html_*
         * location keys as literals equal to these constants. Changing a value here does not
         * change those.
         */
        public static final String SHOP_ID = "shop";
        public static final String SHOP_ID_FILTER = "shopid";
        public static final String LOGIN_IDENTITY = "login_identity";
        public static final String LOGIN_PASSWORD = "login_password";
        public static final String LANGUAGE = "language";
        public static final String RANDOM = "random";
        public static final String HASH = "hash";
        public static final String IDENTITY_PLUGIN = "identity_plugindata";
        public static final String IDENTITY_CLIENT = "identity_client";
        public static final String SHOP_REFERENCE = "shop_reference";

        // Location
        public static final String LOC_ACCURACY = "html_accuracy";
        public static final String LOC_LONGITUDE = "html_longitude";
        public static final String LOC_LATITUDE = "html_latitude";

        // Service
        public static final String SHOP_SERVICE_TYPE = "service_type";
        public static final String SHOP_NETWORK_ID = "network";

        // QR
        public static final String SHOP_QR_ID_FILTER = "qrid";

        // Merchant Query
        public static final String SHOP_QUERY_MERCHANT = "merchantid";
        public static final String SHOP_QUERY_ALL_MERCHANTS = "query_all_merchants";
        public static final String SHOP_QUERY_SHOW_RATINGS = "query_show_ratings";
        public static final String SHOP_QUERY_SUBMERCHANTS = "query_submerchants";

        // Query base
        public static final String QUERY_ID = "query_id";
        public static final String QUERY_VALID = "query_valid";
        public static final String QUERY_EXCLUDE_EXPIRED = "query_exclude_expired";
        public static final String QUERY_TYPE = "query_type";
        public static final String QUERY_LANGUAGE = "query_language";
        public static final String QUERY_COUNT = "query_count";
        public static final String QUERY_SKIP = "query_skip";
        public static final String QUERY_START_DATE = "query_start_date";
        public static final String QUERY_END_DATE = "query_end_date";
        public static final String QUERY_STATUS = "query_status";
        public static final String QUERY_OWNER = "query_owner";

        // Query filter
        public static final String QUERY_CHILD_MERCHANTS = "query_child_merchants";
        public static final String QUERY_ORDER = "query_order";
        public static final String QUERY_TIMESTAMP = "query_timestamp";
        public static final String QUERY_THIRD_PERSON = "query_third_person";

        // Order
        public static final String ORDER = "order";
        /**
         * Same key as STATUS.
         */
        public static final String ORDER_STATUS = "status";
        public static final String ORDER_ID = "order_id";

        // User
        public static final String USER_EMAIL = "consumer_str_email";
        public static final String USER_PASSWORD = "consumer_str_password";
        public static final String USER_DICT_KEYSTORE = "consumer_dict_keystore";

        // Account
        public static final String ACCOUNT_NUMBER = "account_number";
        public static final String ACCOUNT_AMOUNT = "account_amount";
        public static final String ACCOUNT_CURRENCY = "account_currency";
        public static final String ACCOUNT_TYPE = "account_type";

        // Auth Token
        public static final String AUTH_TOKEN = "access_token";

        public static final String PRODUCT = "product";

        // User Device
        public static final String DEVICE_TOKEN = "token";
        public static final String DEVICE_APP = "app";
        public static final String DEVICE_NOTIFY = "notify";
        public static final String DEVICE_NAME = "name";
        public static final String DEVICE_TYPE = "type";
        public static final String DEVICE_MODEL = "model";
        public static final String DEVICE_OS_VERSION = "os_version";
        public static final String DEVICE_MANUFACTURER = "manufacturer";
        public static final String USER_DEVICES = "consumer_devices";
        public static final String MERCHANT_DEVICES = "dict_devices";

        // Invoice
        public static final String USER_INVOICERS = "consumer_invoicers";

        // Registration
        public static final String USER_REGISTRATION = "consumer_registration";
        public static final String USER_RE_REGISTRATION = "consumer_reregistration";

        // Login
        public static final String USER_LOGIN = "user_login";

        // Dispute
        public static final String DISPUTE_TEXT = "text";

        // ToU
        public static final String USER_TOU_UPDATE = "consumer_update_version_termsofuse";
    }

    public final class Command {

        public static final String USER_INVOICE = "consumerinvoice";
        public static final String USER_PAYMENT = "consumerpayment";
        public static final String USER_GET_TAGS = "usergetproducttags";
        public static final String TRANSACTION_STATUS_SET = "statusset";
        public static final String SHOP_STAMP = "shopstamp";
        public static final String USER_ACCEPT_INVITATION = "useracceptinvitation";
        public static final String USER_ACCESS_LIST = "useraccesslist";
        public static final String USER_APPLY_FOR_ORDER = "userapplyfororder";
        public static final String USER_INVENTORY_LIST = "userinventorylist";
        public static final String USER_GET_ORDERS = "usergetorders";
        public static final String APP_INFO = "appinfo";
        public static final String SHOP_INFO = "shopinfo";
        public static final String QR_INFO = "qrinfo";
        public static final String BATCH = "batch";
        public static final String USER_GET = "consumerget";
        public static final String QUERY = "query";
        public static final String USER_SET = "consumerset";
        public static final String SERVER_INFO = "serverinfo";
        public static final String SERVER_GET_TOU = "servergettou";
        @Deprecated
        public static final String USER_ASSET_STRUCTURE = "userassetstructurelist";
        public static final String GET_SCHEDULE = "getschedule";
        public static final String GET_SPLIT_SCHEDULE = "getsplitschedule";
        public static final String GET_SCHEDULE_PRODUCTS = "getscheduleproducts";
        @Deprecated
        public static final String USER_SHOP_PRODUCTS = "consumershopproduct";
        public static final String USER_GET_FILE = "consumergetfile";
        public static final String USER_INVENTORY_CONVERT = "userinventoryconvert";
        public static final String USER_SET_ORDER = "usersetorder";
        public static final String USER_GET_NOTIFICATIONS = "usergetnotifications";
        public static final String USER_SET_NOTIFICATION = "usersetnotification";
        public static final String USER_GET_CHAT = "usergetchat";
        public static final String USER_SEND_CHAT_MSG = "usersendchatmsg";
        public static final String MERCHANT_ROLER = "getmerchantroles";
        public static final String USER_GET_ROLES = "usergetroles";
        public static final String USER_SET_ROLE = "usersetrole";
        public static final String USER_GET_ROLE = "usergetrole";
        public static final String SHOP_FIND = "shopfind";
        public static final String USER_SET_PHOTO = "usersetphoto";
        public static final String USER_TRANSACTION = "consumertransaction";
        public static final String USER_ASSET_LIST = "userassetlist";
        public static final String SHOP_TRANSACTIONS = "shoptransaction";
        public static final String USER_SET_MEDIA = "userfileset";
        public static final String USER_STRUCTURE_LIST = "sructurelist";
        public static final String LOST_PASSWORD = "consumerlostpassword";
        public static final String SHOP_GET_RATE = "shopgetrate";
        public static final String USER_GET_MEDIA_FILES_LIST = "userfileslist";
        public static final String USER_SET_ABUSE = "usersetabuse";
        public static final String USER_GET_COMMENTS = "usergetcomments";
        public static final String USER_GET_RATE = "getrate";
        public static final String SHOP_GET_PRODUCTS = "shopgetproducts";
        public static final String SHOP_GET_SPLIT_SCHEDULE = "shopgetsplitschedule";
        public static final String USER_VOTE = "uservote";
        public static final String USER_DISPUTE = "consumerdispute";
        public static final String USER_GET_APPLICANTS = "usergetapplicants";
        public static final String USER_DONATE = "userdonate";
        public static final String USER_GET_ASSET = "usergetasset";
    }
}
