package com.dornelix.sdk.api.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Base64;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.BoughtProduct;
import com.dornelix.sdk.api.model.entity.Shop;
import com.dornelix.sdk.api.model.entity.Transaction;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;

/**
 * Stores the stamps (product tickets) that are read for validation in the stamp table of
 * {@link ApiDataBaseHelper}.
 * <p>
 * A ticket string is "shopId;transactionId;productName;validFrom;validTo;signature": the validity
 * in milliseconds since 1970, the signature the Base64 of an SHA256withRSA signature over the text
 * before the last ';', made with the key whose public key (Base64 of X.509) is the main shop's
 * public key. Only tickets of the main shop are accepted.
 */
public class StampStorage {

    private static final String SEPARATOR = ";";
    private static final int FIELDS_COUNT = 6;

    private static StampStorage sInstance;

    private final ApiDataBaseHelper mDataBaseHelper;

    public static synchronized StampStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StampStorage(context);
        }
        return sInstance;
    }

    private StampStorage(Context context) {
        mDataBaseHelper = ApiDataBaseHelper.getInstance(context);
    }

    /**
     * @param data the ticket string
     * @param windowMillis how far back the reading may be, in milliseconds
     * @return the stamps of this ticket read within the window, the last read first
     */
    public Cursor getTicketByString(String data, long windowMillis) {
        return mDataBaseHelper.getReadableDatabase().query(Table.STAMP, null,
                StampColumns.ORIGINAL_STRING + " = ? AND " + StampColumns.READING_TIME + " >= ?",
                new String[]{data, Long.toString(System.currentTimeMillis() - windowMillis)},
                null, null, StampColumns.READING_TIME + " DESC");
    }

    /**
     * @return the stamp with the id
     */
    public Cursor getTicketById(long id) {
        return mDataBaseHelper.getReadableDatabase().query(Table.STAMP, null,
                BaseColumns._ID + " = ?", new String[]{Long.toString(id)}, null, null, null);
    }

    /**
     * Checks the ticket and stores it as read now; it is valid when now is within its validity.
     * @param data the ticket string
     * @return the id of the stored stamp
     * @throws InvalidParameterException if the ticket is not of the main shop, or the shop has no usable key
     * @throws SignatureException if the signature is wrong
     * @throws ParseException if the ticket string is malformed
     */
    public long putStamp(String data) throws SignatureException, ParseException {
        String[] fields = data.split(SEPARATOR, -1);
        if (fields.length != FIELDS_COUNT) {
            throw new ParseException("A ticket has " + FIELDS_COUNT + " fields: " + data, 0);
        }
        long validFrom = parseTime(fields[3], data);
        long validTo = parseTime(fields[4], data);

        Shop shop = HonkioApi.getMainShopInfo() != null ? HonkioApi.getMainShopInfo().getShop() : null;
        if (shop == null || !fields[0].equals(shop.getId()) || shop.getPublicKey() == null || shop.getPublicKey().isEmpty()) {
            throw new InvalidParameterException("Invalid shop: " + fields[0]);
        }
        verify(data.substring(0, data.lastIndexOf(SEPARATOR)), fields[5], shop.getPublicKey());

        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(StampColumns.SHOP_ID, fields[0]);
        values.put(StampColumns.TRANSACTION_ID, fields[1]);
        values.put(StampColumns.NAME, fields[2]);
        values.put(StampColumns.VALID_FROM, validFrom);
        values.put(StampColumns.VALID_TO, validTo);
        values.put(StampColumns.SIGNATURE, fields[5]);
        values.put(StampColumns.READING_TIME, now);
        values.put(StampColumns.IS_SENT_TO_SERVER, 0);
        values.put(StampColumns.IS_VALID, validFrom <= now && now < validTo ? 1 : 0);
        values.put(StampColumns.SERVER_ERROR_CODE, 0);
        values.put(StampColumns.ORIGINAL_STRING, data);
        return mDataBaseHelper.getWritableDatabase().insert(Table.STAMP, null, values);
    }

    /**
     * Stores the server's answer to the stamping: an accepted stamp is valid, with the validity of
     * the transaction's product of the name when there is one.
     */
    public void updateStampFromResponse(Response<Transaction> response, long id, String name) {
        ContentValues values = new ContentValues();
        values.put(StampColumns.IS_SENT_TO_SERVER, 1);
        if (response.isStatusAccept()) {
            values.put(StampColumns.IS_VALID, 1);
            values.put(StampColumns.SERVER_ERROR_CODE, 0);
            Transaction transaction = response.getResult();
            if (transaction != null && transaction.getProductsList() != null) {
                for (BoughtProduct product : transaction.getProductsList()) {
                    if (name != null && name.equals(product.getName())) {
                        values.put(StampColumns.IS_VALID, product.isValid() ? 1 : 0);
                        if (product.isHasTimeValidity()) {
                            values.put(StampColumns.VALID_FROM, product.getValidFrom());
                            values.put(StampColumns.VALID_TO, product.getValidTo());
                        }
                        break;
                    }
                }
            }
        } else {
            values.put(StampColumns.IS_VALID, 0);
            values.put(StampColumns.SERVER_ERROR_CODE, response.getAnyError().code);
        }
        update(id, values);
    }

    /**
     * Stores the error of a stamping that did not reach the server.
     */
    public void updateStampFromError(RpError error, long id) {
        ContentValues values = new ContentValues();
        values.put(StampColumns.IS_SENT_TO_SERVER, 0);
        values.put(StampColumns.SERVER_ERROR_CODE, error.code);
        update(id, values);
    }

    private void update(long id, ContentValues values) {
        mDataBaseHelper.getWritableDatabase().update(Table.STAMP, values,
                BaseColumns._ID + " = ?", new String[]{Long.toString(id)});
    }

    private static long parseTime(String field, String data) throws ParseException {
        try {
            return Long.parseLong(field);
        } catch (NumberFormatException e) {
            throw new ParseException("Bad time '" + field + "' in ticket: " + data, data.indexOf(field));
        }
    }

    private static void verify(String signedText, String signature, String publicKey) throws SignatureException {
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new InvalidParameterException("Invalid shop key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signedText.getBytes(Charset.forName("UTF-8")));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                throw new SignatureException("Wrong ticket signature");
            }
        } catch (SignatureException e) {
            throw e;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SignatureException("Wrong ticket signature: " + e);
        }
    }
}
