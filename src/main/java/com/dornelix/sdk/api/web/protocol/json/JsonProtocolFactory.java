/*
 * Supplies the JSON protocol: newRequestBuilder hands out a JsonRequestBuilder, and newParser maps
 * a requested result class to the JSON parser that builds it. The mapping is one if-else chain
 * that compares class objects by identity, so only the exact listed classes match. A subclass of a
 * listed type falls through to the exception. Each call creates a fresh builder or parser, so
 * nothing is shared between calls or callers.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.AppInfo;
import com.dornelix.sdk.api.model.entity.ApplicantsList;
import com.dornelix.sdk.api.model.entity.Asset;
import com.dornelix.sdk.api.model.entity.AssetList;
import com.dornelix.sdk.api.model.entity.CalendarEvent;
import com.dornelix.sdk.api.model.entity.CalendarSchedule;
import com.dornelix.sdk.api.model.entity.ChatMessages;
import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.HkStructure;
import com.dornelix.sdk.api.model.entity.HkStructureList;
import com.dornelix.sdk.api.model.entity.Inventory;
import com.dornelix.sdk.api.model.entity.InventoryProduct;
import com.dornelix.sdk.api.model.entity.Invitation;
import com.dornelix.sdk.api.model.entity.InvoicesList;
import com.dornelix.sdk.api.model.entity.MediaFile;
import com.dornelix.sdk.api.model.entity.MediaFileList;
import com.dornelix.sdk.api.model.entity.MediaUrl;
import com.dornelix.sdk.api.model.entity.Order;
import com.dornelix.sdk.api.model.entity.OrdersList;
import com.dornelix.sdk.api.model.entity.Product;
import com.dornelix.sdk.api.model.entity.PushesList;
import com.dornelix.sdk.api.model.entity.RateList;
import com.dornelix.sdk.api.model.entity.Schedule;
import com.dornelix.sdk.api.model.entity.ServerFile;
import com.dornelix.sdk.api.model.entity.ServerInfo;
import com.dornelix.sdk.api.model.entity.ShopFind;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.model.entity.ShopProducts;
import com.dornelix.sdk.api.model.entity.TagsList;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.model.entity.Transactions;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.entity.UserAccessList;
import com.dornelix.sdk.api.model.entity.UserCommentsList;
import com.dornelix.sdk.api.model.entity.UserExtensionsList;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.entity.UserRole;
import com.dornelix.sdk.api.model.entity.UserRoleDescription;
import com.dornelix.sdk.api.model.entity.UserRoleDescriptionsList;
import com.dornelix.sdk.api.model.entity.merchant.Merchant;
import com.dornelix.sdk.api.web.protocol.ProtocolFactory;
import com.dornelix.sdk.api.web.protocol.RequestBuilder;
import com.dornelix.sdk.api.web.protocol.ResponseParser;
import com.dornelix.sdk.api.web.protocol.json.merchant.MerchantJsonParser;

public class JsonProtocolFactory implements ProtocolFactory{

    /**
     * Returns a new JsonRequestBuilder on every call rather than a shared one.
     */
    @Override
    public RequestBuilder newRequestBuilder() {
        return new JsonRequestBuilder();
    }

    /**
     * Each branch performs an unchecked cast, which holds because that branch runs only when clazz
     * is the parser's result class. For example, newParser(Order.class) returns an OrderJsonParser
     * typed as ResponseParser<Order>. The branches test distinct classes, so their order does not
     * change the outcome. Supporting a new result type means adding a branch here and importing
     * its entity.
     */
    @Override
    public <T> ResponseParser<T> newParser(Class<T> clazz) {
        // Declared as the JSON base type so each branch needs just one cast; it is returned as the
        // plainer ResponseParser.
        BaseJsonResponseParser<T> parser;
        // Void is the result class for calls whose reply carries no data; its parser always yields
        // a null result.
        if (clazz == Void.class) {
            parser = (BaseJsonResponseParser<T>) new SimpleResponseJsonParser();
        } else if (clazz == String.class) {
            parser = (BaseJsonResponseParser<T>) new StringResponseJsonParser();
        } else if (clazz == ShopFind.class) {
            parser = (BaseJsonResponseParser<T>) new ShopFindJsonParser();
        } else if (clazz == ShopInfo.class) {
            parser = (BaseJsonResponseParser<T>) new ShopInfoJsonParser();
        } else if (clazz == ServerInfo.class) {
            parser = (BaseJsonResponseParser<T>) new ServerInfoJsonParser();
        } else if (clazz == AppInfo.class) {
            parser = (BaseJsonResponseParser<T>) new AppInfoJsonParser();
        } else if (clazz == ShopProducts.class) {
            parser = (BaseJsonResponseParser<T>) new ShopProductsJsonParser();
        } else if (clazz == Transactions.class) {
            parser = (BaseJsonResponseParser<T>) new TransactionsJsonParser();
        } else if (clazz == Transaction.class) {
            parser = (BaseJsonResponseParser<T>) new TransactionJsonParser();
        } else if (clazz == InvoicesList.class) {
            parser = (BaseJsonResponseParser<T>) new InvoicesListJsonParser();
        } else if (clazz == ServerFile.class) {
            parser = (BaseJsonResponseParser<T>) new ServerFileJsonParser();
        } else if (clazz == OrdersList.class) {
            parser = (BaseJsonResponseParser<T>) new OrdersListJsonParser();
        } else if (clazz == Order.class) {
            parser = (BaseJsonResponseParser<T>) new OrderJsonParser();
        } else if (clazz == UserRole.class) {
            parser = (BaseJsonResponseParser<T>) new UserRoleJsonParser();
        } else if (clazz == UserExtensionsList.class) {
            parser = (BaseJsonResponseParser<T>) new UserExtensionsJsonParser();
        } else if (clazz == ChatMessages.class) {
            parser = (BaseJsonResponseParser<T>) new UserMessagesJsonParser();
        } else if (clazz == Schedule.class) {
            parser = (BaseJsonResponseParser<T>) new ScheduleJsonParser();
        } else if (clazz == CalendarSchedule.class) {
            parser = (BaseJsonResponseParser<T>) new CalendarScheduleJsonParser();
        } else if (clazz == CalendarEvent.class) {
            parser = (BaseJsonResponseParser<T>) new CalendarEventJsonParser();
        } else if (clazz == UserCommentsList.class) {
            parser = (BaseJsonResponseParser<T>) new UserCommentsListJsonParser();
        } else if (clazz == TagsList.class) {
            parser = (BaseJsonResponseParser<T>) new TagsListJsonParser();
        } else if (clazz == ApplicantsList.class) {
            parser = (BaseJsonResponseParser<T>) new ApplicantsListJsonParser();
        } else if (clazz == Inventory.class) {
            parser = (BaseJsonResponseParser<T>) new InventoryJsonParser();
        } else if (clazz == InventoryProduct.class) {
            parser = (BaseJsonResponseParser<T>) new InventoryProductJsonParser();
        } else if (clazz == UserRoleDescription.class) {
            parser = (BaseJsonResponseParser<T>) new UserRoleDescriptionJsonParser();
        } else if (clazz == UserRoleDescriptionsList.class) {
            parser = (BaseJsonResponseParser<T>) new UserRoleDescriptionsListJsonParser();
        } else if (clazz == UserAccessList.class) {
            parser = (BaseJsonResponseParser<T>) new UserAccessListJsonParser();
        } else if (clazz == HkQrCode.class) {
            parser = (BaseJsonResponseParser<T>) new QrCodeJsonParser();
        } else if (clazz == MediaUrl.class) {
            parser = (BaseJsonResponseParser<T>) new MediaUrlJsonParser();
        } else if (clazz == MediaFile.class) {
            parser = (BaseJsonResponseParser<T>) new MediaFileJsonParser();
        } else if (clazz == MediaFileList.class) {
            parser = (BaseJsonResponseParser<T>) new MediaFileListJsonParser();
        } else if (clazz == User.class) {
            parser = (BaseJsonResponseParser<T>) new UserJsonParser();
        } else if (clazz == UserPayment.class) {
            parser = (BaseJsonResponseParser<T>) new UserPaymentJsonParser();
        } else if (clazz == PushesList.class) {
            parser = (BaseJsonResponseParser<T>) new PushesListJsonParser();
        } else if (clazz == Invitation.class) {
            parser = (BaseJsonResponseParser<T>) new InvitationJsonParser();
        } else if (clazz == Merchant.class) {
            parser = (BaseJsonResponseParser<T>) new MerchantJsonParser();
        } else if (clazz == AssetList.class) {
            parser = (BaseJsonResponseParser<T>) new AssetListJsonParser();
        } else if (clazz == Asset.class) {
            parser = (BaseJsonResponseParser<T>) new AssetJsonParser();
        } else if (clazz == HkStructure.class) {
            parser = (BaseJsonResponseParser<T>) new StructureJsonParser();
        } else if (clazz == HkStructureList.class) {
            parser = (BaseJsonResponseParser<T>) new StructureListJsonParser();
        } else if (clazz == Product.class) {
            parser = (BaseJsonResponseParser<T>) new ProductJsonParser();
        } else if (clazz == RateList.class) {
            parser = (BaseJsonResponseParser<T>) new RateListJsonParser();
        } else {
            // For Integer.class the message reads "Unable to find suitable response parser for
            // class java.lang.Integer."
            throw new IllegalArgumentException(new StringBuilder()
                                            .append("Unable to find suitable response parser for class ")
                                            .append(clazz.getName())
                                            .append(".")
                                            .toString());
        }

        // Reached only through a matched branch, so parser is never null here.
        return parser;
    }

}
