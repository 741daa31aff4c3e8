package com.dornelix.sdk.api.model.push.entity;

import com.dornelix.sdk.api.model.entity.Transaction;

/**
 * Entity of a "transactionupdate" push: the transaction as it is after the update.
 */
public class TransactionPushEntity extends Transaction {
    private static final long serialVersionUID = 1L;
}
