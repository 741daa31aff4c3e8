package com.dornelix.sdk.api.model.process.user;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.UserAccount;
import com.dornelix.sdk.api.model.entity.UserPayment;
import com.dornelix.sdk.api.model.task.RequestTask;
import com.dornelix.sdk.api.web.callback.RequestCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Pays an amount to a shop.
 */
public class AmountPaymentProcessModel extends BasePaymentProcessModel {

    /**
     * An amount to pay; any account type may pay it.
     */
    public static class AmountPayParams extends BasePayParams {

        private final double mAmount;
        private final String mCurrency;

        /**
         * @param shop the shop to pay, or null for the main shop
         * @param paymentId the id of the payment to pay, or null for a new one
         * @param account the paying account, may be set later
         * @param amount the amount
         * @param currency the currency, or null for the shop's
         * @param actions the request flags. {@link RequestTask.Flags}
         */
        public AmountPayParams(Shop shop, String paymentId, UserAccount account, double amount, String currency, int actions) {
            super(shop, paymentId, account, actions);
            mAmount = amount;
            mCurrency = currency;
        }

        @Override
        public Set<String> getDisallowedAccounts() {
            return new HashSet<>();
        }

        @Override
        public double getAmount() {
            return mAmount;
        }

        @Override
        public String getCurrency() {
            return mCurrency;
        }

        @Override
        public BasePaymentProcessModel instantiateProcessModel() {
            return new AmountPaymentProcessModel();
        }
    }

    @Override
    protected RequestTask<UserPayment> sendRequest(BasePayParams params, RequestCallback<UserPayment> callback) {
        return HonkioApi.paymentRequest(params.getShop(), params.getPaymentId(), params.getAmount(), params.getCurrency(),
                params.getAccount(), params.getFlags(), callback);
    }
}
