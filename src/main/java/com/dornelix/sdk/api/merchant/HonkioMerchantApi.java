/*
 * Builds and sends merchant-side requests to the web service. Each public request method fills a
 * Message with a server command name, the shared URL and active connection, a shop identity, the
 * app identity, a request builder and a parser for the expected result, all read from
 * BaseHonkioApi at call time. It then hands the Message and the caller's callback to
 * WebServiceAsync and starts it. Most methods first pass the callback to BaseHonkioApi.checkApi
 * and return null instead of a task when it declines; merchantGetList and the Message-returning
 * builders skip that check. Where a method takes a shop identity and it is null, the main shop
 * identity is used.
 */
package com.dornelix.sdk.api.merchant;

import android.text.TextUtils;

import com.dornelix.sdk.api.BaseHonkioApi;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.merchant.protocol.json.MerchantShopInfoJsonParser;
import com.dornelix.sdk.api.merchant.protocol.json.MerchantShopsListJsonParser;
import com.dornelix.sdk.api.merchant.protocol.json.MerchantsListJsonParser;
import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.AssetList;
import com.dornelix.sdk.api.model.entity.CalendarEvent;
import com.dornelix.sdk.api.model.entity.ChatMessage;
import com.dornelix.sdk.api.model.entity.ChatMessages;
import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.InventoryProduct;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.OrdersList;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.model.entity.SimpleListItem;
import com.dornelix.sdk.api.model.entity.UserComment;
import com.dornelix.sdk.api.model.entity.merchant.Merchant;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShop;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShopInfo;
import com.dornelix.sdk.api.model.entity.merchant.MerchantShopsList;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.model.task.RequestTaskWrapper;
import com.dornelix.sdk.api.web.WebServiceAsync;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.callback.RequestCallbackWrapper;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.message.filter.AssetFilter;
import com.dornelix.sdk.api.web.message.filter.ChatMessageFilter;
import com.dornelix.sdk.api.web.message.filter.MerchantProductsFilter;
import com.dornelix.sdk.api.web.message.filter.OrderFilter;
import com.dornelix.sdk.api.web.message.filter.ShopFilter;
import com.dornelix.sdk.api.web.response.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static request helpers and no state of its own. Each call reads context, URL,
 * connection and identities from BaseHonkioApi, so changes made there affect later calls but not
 * tasks already built.
 */
public class HonkioMerchantApi {

    /**
     * Returns Merchant info for the given id.
     */
    public static RequestTask<Merchant> merchantGet(String merchantId, int flags, RequestCallback<Merchant> callback) {
        // Stays null unless checkApi accepts the callback, so callers must expect a null
        // RequestTask when the API is not ready.
        WebServiceAsync<Merchant> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            // The main shop identity is always used here; unlike most methods below, there is no
            // shop identity parameter to override it.
            Message<Merchant> message = new Message<>(BaseHonkioApi.getContext(), "merchantget",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(Merchant.class), flags);
            message.addParameter("id", merchantId);
            // The task is built and started before it is returned, so the callback may run at any
            // time after this point, even before the caller stores the returned task.
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Set Merchant info for the given id.
     */
    public static RequestTask<Merchant> merchantSet(Merchant merchant, int flags, RequestCallback<Merchant> callback) {
        WebServiceAsync<Merchant> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<Merchant> message = new Message<>(BaseHonkioApi.getContext(), "merchantset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(
                            Merchant.class), flags);
            // The merchant object is read twice, for its parameter map and its id, so it must be
            // non-null whenever checkApi passes.
            message.addParameter("merchant", merchant.toParams());
            message.addParameter("id", merchant.getId());
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Returns all the merchant list.
     */
    public static RequestTask<ArrayList<SimpleListItem>> merchantGetList(int flags, RequestCallback<ArrayList<SimpleListItem>> callback) {
        // Delegates with null extra parameters, so both overloads send the same merchantlist
        // command.
        return merchantGetList(null, flags, callback);
    }

    /**
     * Returns all the merchant list.
     */
    public static RequestTask<ArrayList<SimpleListItem>> merchantGetList(HashMap<String, Object> params, int flags, RequestCallback<ArrayList<SimpleListItem>> callback) {
        // No checkApi guard here, so a task is always built and returned. Null is passed in place
        // of a shop identity, so the request carries no shop, not even the main shop, and the
        // result is parsed by the dedicated list parser rather than the protocol factory.
        Message<ArrayList<SimpleListItem>> message = new Message<>(BaseHonkioApi.getContext(), "merchantlist",
                BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                null,
                BaseHonkioApi.getAppIdentity(),
                BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                new MerchantsListJsonParser(), flags);
        // Ties the response to the cache file name "merchantlist"; the second argument is false
        // here, while the order and product lists below pass true.
        message.setCacheFileName("merchantlist", false);
        // Caller-supplied params are added as given; the one-argument-shorter overload passes
        // null.
        message.addParameters(params);
        // The value returned by execute is used directly as the task, unlike the other methods,
        // which keep a reference before starting.
        return new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback).execute();
    }

    /**
     * Consume inventory.
     */
    public static RequestTask<InventoryProduct> merchantInventoryConsume(Identity shopIdentity, String itemId, int flags, RequestCallback<InventoryProduct> callback) {
        WebServiceAsync<InventoryProduct> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            // A null shopIdentity falls back to the main shop, so the consume request can target
            // another shop only when an identity is passed.
            Message<InventoryProduct> message = new Message<>(BaseHonkioApi.getContext(), "merchantinventoryconsume",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(InventoryProduct.class), flags);
            // itemId is sent unchecked under "item_id".
            message.addParameter("item_id", itemId);
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Returns all the merchant shops list.
     */
    public static RequestTask<MerchantShopsList> merchantShopsList(ShopFilter filter, int flags, RequestCallback<MerchantShopsList> callback) {
        WebServiceAsync<MerchantShopsList> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<MerchantShopsList> message = new Message<>(BaseHonkioApi.getContext(), "merchantshoplist",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    new MerchantShopsListJsonParser(), flags);
            // Marks the message with setHashIgnore(true); of the methods here, only this one and
            // merchantShopGet set it.
            message.setHashIgnore(true);
            // The filter is optional; without it the request is sent with no filter parameters.
            if (filter != null) {
                filter.applyTo(message);
            }
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Returns a shop
     *
     * @param flags    request flags
     */
    public static RequestTask<MerchantShopInfo> merchantShopGet(Identity shopIdentity, int flags, RequestCallback<MerchantShopInfo> callback) {
        WebServiceAsync<MerchantShopInfo> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            // The given shopIdentity is used as-is, with no fallback to the main shop;
            // MerchantShopCallbackWrapper falls back to the main shop only when it fills in a
            // password.
            Message<MerchantShopInfo> message = new Message<>(BaseHonkioApi.getContext(), "merchantshopget",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    shopIdentity,
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    new MerchantShopInfoJsonParser(), flags);
            message.setHashIgnore(true);
            // The callback is wrapped so an empty password in the returned shop can be restored
            // from the identity used for the request.
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, new MerchantShopCallbackWrapper(callback));
            async.execute();
        }
        return async;
    }

    /**
     * Returns merchant orders.
     */
    public static RequestTask<OrdersList> merchantGetOrders(OrderFilter filter, int flags, RequestCallback<OrdersList> callback) {
        // Passing a null identity makes the four-argument overload use the main shop.
        return merchantGetOrders(filter, null, flags, callback);
    }

    /**
     * Returns merchant orders.
     */
    public static RequestTask<OrdersList> merchantGetOrders(OrderFilter filter, Identity shopIdentity, int flags, RequestCallback<OrdersList> callback) {
        WebServiceAsync<OrdersList> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<OrdersList> message = new Message<>(BaseHonkioApi.getContext(), "merchantgetorders",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(OrdersList.class), flags);
            // The cache file name "usergetorders" differs from the command name
            // "merchantgetorders", and the second argument is true.
            message.setCacheFileName("usergetorders", true);
            if (filter != null) {
                filter.applyTo(message);
            }
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Set an order. If the order belongs to a shop other than the main shop,
     * that shop is looked up first and the order is set through it.
     */
    public static RequestTask<Order> merchantSetOrder(final Order order, final int flags, final RequestCallback<Order> callback) {
        // Either the wrapper or the direct task is returned, so the caller always gets a handle
        // immediately, even when a shop lookup must finish first.
        RequestTask<Order> async;
        Identity shopIdentity = BaseHonkioApi.getMainShopIdentity();
        // A lookup is needed only when the order names a shop that is not the main shop. Example:
        // main shop id "A" and order shop "B" take the lookup path; order shop "A" or a null order
        // shop go straight to merchantorderset; with no main shop at all, any non-null order shop
        // takes the lookup path.
        if ((order.getShopId() != null) && (shopIdentity == null || !order.getShopId().equals(shopIdentity.getId()))) {
            // The wrapper stands in for a task that does not exist yet; it first holds the lookup
            // task and is later given the order task.
            final RequestTaskWrapper<Order> wrapper = new RequestTaskWrapper<>();
            wrapper.setCallback(callback, false);
            async = wrapper;
            // The lookup is sent with flags 0, not the caller's flags, which are kept for the
            // follow-up order request.
            wrapper.set(BaseHonkioApi.shopFindById(order.getShopId(), 0, new RequestCallback<ShopFind>() {
                @Override
                public boolean onComplete(Response<ShopFind> response) {
                    if (response.isStatusAccept()) {
                        ShopFind shops = response.getResult();
                        // Only the first shop in the result is used; an accepted response with an
                        // empty list falls through to the error path below.
                        if (shops.getList().size() > 0) {
                            // The order is then set through HonkioApi.userSetOrder with the found
                            // shop, not through the merchantorderset command, and the wrapper is
                            // passed as its callback so the result reaches the original callback.
                            wrapper.set(HonkioApi.userSetOrder(order, shops.getList().get(0), flags, wrapper));
                            return true;
                        }
                    }
                    // Both a rejected status and an empty shop list report the response's error
                    // through the same path.
                    return onError(response.getAnyError());
                }

                @Override
                public boolean onError(RpError error) {
                    // Lookup errors are forwarded to the wrapper, which delivers them to the
                    // caller's callback.
                    return wrapper.onError(error);
                }
            }));
        } else {
            // Null identity makes the overload fall back to the main shop, which here either
            // matches the order's shop or the order names none.
            async = merchantSetOrder(null, order, flags, callback);
        }
        return async;
    }

    /**
     * Set an order.
     *
     * @param shopIdentity identity of the shop for application w/o main shop.
     */
    public static RequestTask<Order> merchantSetOrder(Identity shopIdentity, Order order, int flags, RequestCallback<Order> callback) {
        WebServiceAsync<Order> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<Order> message = new Message<>(BaseHonkioApi.getContext(), "merchantorderset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(Order.class), flags);
            // The order writes its own fields into the message; order must be non-null whenever
            // checkApi passes.
            order.applyTo(message);
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Create a shop
     *
     * @param flags    request flags
     */
    public static RequestTask<MerchantShopInfo> merchantShopSet(MerchantShop merchantShop, int flags, RequestCallback<MerchantShopInfo> callback) {
        WebServiceAsync<MerchantShopInfo> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            // The shop being saved is itself passed in the shop identity position, so the request
            // is made as that shop.
            Message<MerchantShopInfo> message = new Message<>(BaseHonkioApi.getContext(), "merchantshopset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    merchantShop,
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    new MerchantShopInfoJsonParser(), flags);
            // The shop's own fields are added after the message is created with it as identity.
            merchantShop.applyTo(message);
            // Wrapped so that, if the server returns the shop without a password, the password of
            // the shop passed in here is copied back when the ids match.
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, new MerchantShopCallbackWrapper(callback));
            async.execute();
        }
        return async;
    }

    /**
     * Delete a shop
     *
     * @param flags    request flags
     */
    public static RequestTask<Void> merchantShopDelete(MerchantShop merchantShop, int flags, RequestCallback<Void> callback) {
        WebServiceAsync<Void> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            // Deletion reuses the "merchantshopset" command; only the "delete" flag is added below
            // and no shop fields are applied, so the shop is identified solely through the
            // identity position.
            Message<Void> message = new Message<>(BaseHonkioApi.getContext(), "merchantshopset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    merchantShop,
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(Void.class), flags);
            message.addParameter("delete", true);
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Create a merchant in compliance with specified name
     *
     * @param name       Merchant name
     * @param adminEmail Admin email
     * @param adminPhone Admin phone
     * @param flags      request flags
     */
    public static RequestTask<Merchant> userMerchantCreate(Identity shopIdentity, String name, String adminEmail, String adminPhone,
                                                           int flags, RequestCallback<Merchant> callback) {
        WebServiceAsync<Merchant> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<Merchant> message = new Message<>(BaseHonkioApi.getContext(), "usermerchantcreate",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(Merchant.class), flags);
            // The new merchant's fields go in a nested map under "merchant" with "str_"-prefixed
            // keys; null arguments are put into the map as null values.
            HashMap<String, String> param = new HashMap<>();
            param.put("str_name", name);
            param.put("str_email", adminEmail);
            param.put("str_telephone", adminPhone);
            message.addParameter("merchant", param);
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }


    /**
     * Set asset parameters
     */
    public static RequestTask<Asset> merchantAssetSet(Asset asset, Identity shopIdentity, int flags, RequestCallback<Asset> callback) {
        WebServiceAsync<Asset> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<Asset> message = new Message<>(BaseHonkioApi.getContext(), "merchantassetset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(Asset.class), flags);
            // All asset fields come from the asset itself; asset must be non-null whenever
            // checkApi passes.
            asset.applyTo(message);
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Lists assets of the given shop, or the main shop when shopIdentity is null; the filter is
     * optional.
     */
    public static RequestTask<AssetList> merchantAssetList(AssetFilter filter, Identity shopIdentity, int flags, RequestCallback<AssetList> callback) {
        WebServiceAsync<AssetList> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<AssetList> message = new Message<>(BaseHonkioApi.getContext(), "merchantassetlist",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(AssetList.class), flags);
            if (filter != null) {
                filter.applyTo(message);
            }
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Sends a QR code's settings under the main shop identity; qrCode must be non-null whenever
     * checkApi passes.
     */
    public static RequestTask<Void> merchantQrSet(HkQrCode qrCode, int flags, RequestCallback<Void> callback) {
        WebServiceAsync<Void> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<Void> message = new Message<>(BaseHonkioApi.getContext(), "merchantqrset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(Void.class), flags);
            message.addParameter("id", qrCode.getId());
            message.addParameter("merchant", qrCode.getMerchantId());
            message.addParameter("object_type", qrCode.getObjectType());
            // When the QR code has no object, the literal string "null" is sent, so the "object"
            // parameter is present in both branches.
            if (qrCode.getObject() != null) {
                message.addParameter("object", qrCode.getObject().getId());
            } else {
                message.addParameter("object", "null");
            }
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Builds, without sending, the product list request shared by merchantProductList. It always
     * adds "query_language" from BaseHonkioApi.getSuitableLanguage before any filter parameters.
     */
    private static Message<ShopProducts> merchantGetProducts(MerchantProductsFilter filter, Identity shopIdentity, int flags) {
        Message<ShopProducts> message = new Message<>(BaseHonkioApi.getContext(), "merchantproductlist",
                BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                BaseHonkioApi.getAppIdentity(),
                BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                BaseHonkioApi.getProtocolFactory().newParser(ShopProducts.class), flags);
        // Cached under "merchantproductlist" with the second argument true.
        message.setCacheFileName("merchantproductlist", true);
        message.addParameter("query_language", BaseHonkioApi.getSuitableLanguage());
        if (filter != null) {
            filter.applyTo(message);
        }
        return message;
    }

    /**
     * Sends the message built by the private builder above; returns null when checkApi declines.
     */
    public static RequestTask<ShopProducts> merchantProductList(MerchantProductsFilter filter, Identity shopIdentity, int flags, RequestCallback<ShopProducts> callback) {
        WebServiceAsync<ShopProducts> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), merchantGetProducts(filter, shopIdentity, flags), callback);
            async.execute();
        }
        return async;
    }

    /**
     * Builds, without sending, a product save request carrying product.toParams() under "product";
     * shares its name with the public overload, which takes a callback.
     */
    private static Message<Product> merchantProductSet(Product product, Identity shopIdentity, int flags) {
        Message<Product> message = new Message<>(BaseHonkioApi.getContext(), "merchantproductset",
                BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                BaseHonkioApi.getAppIdentity(),
                BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                BaseHonkioApi.getProtocolFactory().newParser(Product.class), flags);
        message.addParameter("product", product.toParams());
        return message;
    }

    /**
     * The callback comes before flags here, the reverse of most methods in this class.
     */
    public static RequestTask<Product> merchantProductSet(Product product, Identity shopIdentity, RequestCallback<Product> callback, int flags) {
        WebServiceAsync<Product> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), merchantProductSet(product, shopIdentity, flags), callback);
            async.execute();
        }
        return async;
    }

    /**
     * Set the {@link CalendarEvent}
     *
     * @param calendarEvent    {@link CalendarEvent}
     * @param objectId         id of the object the event belongs to
     * @param objectType       type of the object the event belongs to
     */
    public static RequestTask<CalendarEvent> merchantEventSet(CalendarEvent calendarEvent, String objectId, String objectType, Identity shopIdentity, RequestCallback<CalendarEvent> callback, int flags) {
        WebServiceAsync<CalendarEvent> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            // The shop identity falls back to the main shop when null; calendarEvent must be
            // non-null whenever checkApi passes.
            Message<CalendarEvent> message = new Message<>(BaseHonkioApi.getContext(), "merchanteventset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(CalendarEvent.class), flags);
            // The event's own fields are applied first, then the owning object id and type are
            // added as separate parameters.
            calendarEvent.applyTo(message);
            message.addParameter("object", objectId);
            message.addParameter("object_type", objectType);
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Delete the {@link CalendarEvent}
     *
     * @param calendarEvent {@link CalendarEvent}
     */
    public static RequestTask<CalendarEvent> merchantEventDelete(CalendarEvent calendarEvent, Identity shopIdentity, RequestCallback<CalendarEvent> callback, int flags) {
        WebServiceAsync<CalendarEvent> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            Message<CalendarEvent> message = new Message<>(BaseHonkioApi.getContext(), "merchanteventset",
                    BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                    (shopIdentity != null) ? shopIdentity : BaseHonkioApi.getMainShopIdentity(),
                    BaseHonkioApi.getAppIdentity(),
                    BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                    BaseHonkioApi.getProtocolFactory().newParser(CalendarEvent.class), flags);
            calendarEvent.applyTo(message);
            // Deletion reuses "merchanteventset" and sends empty strings for the owning object and
            // type along with the "delete" flag, so only the event fields applied above identify
            // what is removed.
            message.addParameter("object", "");
            message.addParameter("object_type", "");
            message.addParameter("delete", true);
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), message, callback);
            async.execute();
        }
        return async;
    }

    /**
     * Sends the message from the public builder below under the main shop identity.
     */
    public static RequestTask<Void> merchantSendChatMessages(ChatMessage chatMessage, int flags, RequestCallback<Void> callback) {
        WebServiceAsync<Void> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), merchantSendChatMessages(chatMessage, flags), callback);
            async.execute();
        }
        return async;
    }

    /**
     * Public builder that returns the chat message request unsent, so callers can obtain the
     * Message without dispatching it; it performs no checkApi call.
     */
    public static Message<Void> merchantSendChatMessages(ChatMessage chatMessage, int flags) {
        Message<Void> message = new Message<>(BaseHonkioApi.getContext(), "merchantsendchatmsg",
                BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                BaseHonkioApi.getMainShopIdentity(),
                BaseHonkioApi.getAppIdentity(),
                BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                BaseHonkioApi.getProtocolFactory().newParser(Void.class), flags);
        chatMessage.applyTo(message);
        return message;
    }

    /**
     * Sends a vote built by the overload below; returns null when checkApi declines.
     */
    public static RequestTask<Void> merchantVote(UserComment userComment, int flags, RequestCallback<Void> callback) {
        WebServiceAsync<Void> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), merchantVote(userComment, flags), callback);
            async.execute();
        }
        return async;
    }

    /**
     * Public builder for the vote request under the main shop; the user comment supplies all
     * parameters through applyTo.
     */
    public static Message<Void> merchantVote(UserComment userComment, int flags) {
        Message<Void> message = new Message<>(BaseHonkioApi.getContext(), "merchantvote",
                BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                BaseHonkioApi.getMainShopIdentity(),
                BaseHonkioApi.getAppIdentity(),
                BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                BaseHonkioApi.getProtocolFactory().newParser(Void.class), flags);
        userComment.applyTo(message);
        return message;
    }

    /**
     * Despite its name, the private builder it uses sends the "merchantgetchat" command.
     */
    public static RequestTask<ChatMessages> merchantGetChatMessages(ChatMessageFilter filter, int flags, RequestCallback<ChatMessages> callback) {
        WebServiceAsync<ChatMessages> async = null;
        if (BaseHonkioApi.checkApi(callback)) {
            async = new WebServiceAsync<>(BaseHonkioApi.getContext(), userGetChatMessages(filter, flags), callback);
            async.execute();
        }
        return async;
    }

    /**
     * Builds the chat fetch request under the main shop; without a filter no filter parameters are
     * added.
     */
    private static Message<ChatMessages> userGetChatMessages(ChatMessageFilter filter, int flags) {
        Message<ChatMessages> message = new Message<>(BaseHonkioApi.getContext(), "merchantgetchat",
                BaseHonkioApi.getUrl(), BaseHonkioApi.getActiveConnection(),
                BaseHonkioApi.getMainShopIdentity(),
                BaseHonkioApi.getAppIdentity(),
                BaseHonkioApi.getProtocolFactory().newRequestBuilder(),
                BaseHonkioApi.getProtocolFactory().newParser(ChatMessages.class), flags);
        if (filter != null) {
            filter.applyTo(message);
        }
        return message;
    }

    /**
     * Fills in the shop password from the request identity when the response has none.
     */
    private static class MerchantShopCallbackWrapper extends RequestCallbackWrapper<MerchantShopInfo> {

        public MerchantShopCallbackWrapper(RequestCallback<MerchantShopInfo> callback) {
            super(callback);
        }

        /**
         * Runs before the wrapped callback sees the response, so the callback receives the shop
         * with its password already filled in.
         */
        @Override
        protected boolean invokeOnComplete(Response<MerchantShopInfo> response) {
            // Dereferences the result and its shop directly, so it relies on an accepted response
            // carrying a MerchantShopInfo with a non-null MerchantShop.
            MerchantShop shop = response.getResult().getMerchantShop();

            // Only an empty or null password is filled, and only for a shop that has an id; a
            // password returned by the server is kept.
            if (TextUtils.isEmpty(shop.getPassword()) && (shop.getId() != null)) {
                // This is the identity the request was sent with: the given identity for
                // merchantShopGet, or the MerchantShop being saved for merchantShopSet.
                Identity shopIdentity = response.getMessage().getShopIdentity();
                if (shopIdentity == null) {
                    shopIdentity = BaseHonkioApi.getMainShopIdentity();
                }
                // The password is copied only when ids match. Example: a returned shop with id
                // "S1" and a request identity with id "S1" takes that identity's password; an
                // identity with id "S2" leaves the password empty.
                if ((shopIdentity != null) && shop.getId().equals(shopIdentity.getId())) {
                    shop.setPassword(shopIdentity.getPassword());
                }
            }

            // The possibly updated response is then passed on unchanged to the wrapped callback.
            return super.invokeOnComplete(response);
        }
    }
}
