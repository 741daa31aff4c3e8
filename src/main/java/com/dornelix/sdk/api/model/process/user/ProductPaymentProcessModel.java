package com.dornelix.sdk.api.model.process.user;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.BookedProduct;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.web.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Pays products to a shop.
 */
public class ProductPaymentProcessModel extends BasePaymentProcessModel {

    /**
     * Products to pay. The amount is the sum of their amounts times their counts, in the currency
     * of the first product; an account type that any product disallows can't pay them.
     */
    public static class ProductPayParams extends BasePayParams {

        private final ArrayList<BookedProduct> mProducts;

        /**
         * @param shop the shop to pay, or null for the main shop
         * @param paymentId the id of the payment to pay, or null for a new one
         * @param account the paying account, may be set later
         * @param products the products
         * @param actions the request flags. {@link RequestTask.Flags}
         */
        public ProductPayParams(Shop shop, String paymentId, UserAccount account, ArrayList<BookedProduct> products, int actions) {
            super(shop, paymentId, account, actions);
            mProducts = products != null ? products : new ArrayList<BookedProduct>();
        }

        public ArrayList<BookedProduct> getProducts() {
            return mProducts;
        }

        @Override
        public Set<String> getDisallowedAccounts() {
            Set<String> disallowedAccounts = new HashSet<>();
            for (BookedProduct product : mProducts) {
                disallowedAccounts.addAll(product.getProduct().getDisallowedAccounts());
            }
            return disallowedAccounts;
        }

        @Override
        public double getAmount() {
            double amount = 0;
            for (BookedProduct product : mProducts) {
                amount += product.getProduct().getAmount() * product.getCount();
            }
            return amount;
        }

        @Override
        public String getCurrency() {
            return mProducts.isEmpty() ? null : mProducts.get(0).getProduct().getCurrency();
        }

        @Override
        public BasePaymentProcessModel instantiateProcessModel() {
            return new ProductPaymentProcessModel();
        }
    }

    @Override
    protected RequestTask<UserPayment> sendRequest(BasePayParams params, RequestCallback<UserPayment> callback) {
        return HonkioApi.paymentRequest(params.getShop(), params.getPaymentId(), ((ProductPayParams) params).getProducts(),
                params.getAccount(), params.getFlags(), callback);
    }
}
