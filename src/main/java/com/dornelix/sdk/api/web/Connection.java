package com.dornelix.sdk.api.web;

import android.content.SharedPreferences;
import android.util.Base64;

import com.dornelix.sdk.api.exception.WrongKeyException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login session: the user's login, password and the one-time password that requests send as
 * login_password (the server may hand out a new one with each response).
 * <p>
 * Once a PIN is set the session is "encrypted": it is saved in the given preferences (the
 * "SessionCache"), the password and one-time password encrypted with AES-GCM under a key derived
 * from the PIN (PBKDF2), so that a later start can restore it with the PIN. A session restored
 * without the PIN is encrypted but not valid until {@link #changePin(String)} gives it the PIN.
 * A wrong PIN is detected by the failed GCM check; wrong PINs are counted under
 * {@value #KEY_PIN_FAILS} until a right one is given.
 */
public class Connection {

    private static final String KEY_LOGIN = "com.dornelix.Connection.LOGIN";
    private static final String KEY_PASSWORD = "com.dornelix.Connection.PASSWORD";
    private static final String KEY_OTP = "com.dornelix.Connection.OTP";
    private static final String KEY_SALT = "com.dornelix.Connection.SALT";
    private static final String KEY_PIN_FAILS = "com.dornelix.Connection.PIN_FAILS";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int KEY_ITERATIONS = 10000;
    private static final int IV_LENGTH = 12;

    private final SharedPreferences mPreferences;
    private String mLogin;
    private String mPassword;
    private String mOtp;
    private String mPin;
    /** Salt of the PIN key; set while the session is encrypted. */
    private byte[] mSalt;
    private SecretKey mKey;
    /** True while the session is encrypted and the PIN not yet given. */
    private boolean isLocked = false;

    /**
     * Restores the session saved in the preferences.
     *
     * @param pin the PIN it was saved with, or null to restore it locked.
     * @throws WrongKeyException if no session is saved or the PIN is wrong.
     */
    public Connection(SharedPreferences preferences, String pin) throws WrongKeyException {
        mPreferences = preferences;
        mLogin = preferences.getString(KEY_LOGIN, null);
        String salt = preferences.getString(KEY_SALT, null);
        if (salt == null || !preferences.contains(KEY_PASSWORD)) {
            throw new WrongKeyException("No saved connection");
        }
        mSalt = Base64.decode(salt, Base64.NO_WRAP);
        isLocked = true;
        if (pin != null && !unlock(pin)) {
            throw new WrongKeyException("Wrong PIN");
        }
    }

    /**
     * Starts a new session, replacing the saved one. With a PIN it is saved encrypted at once.
     */
    public Connection(SharedPreferences preferences, String login, String password, String pin) {
        mPreferences = preferences;
        mLogin = login;
        mPassword = password;
        clearSaved();
        if (pin != null) {
            changePin(pin);
        }
    }

    public synchronized String getLogin() {
        return mLogin;
    }

    public synchronized String getOtp() {
        return mOtp;
    }

    /**
     * Sets the one-time password; an encrypted session saves it.
     */
    public synchronized void setOtp(String otp) {
        mOtp = otp;
        if (mKey != null) {
            save();
        }
    }

    /**
     * @return true if requests can be made with this session: it has a login and a one-time
     * password, and is not locked.
     */
    public synchronized boolean isValid() {
        return !isLocked && mLogin != null && mOtp != null;
    }

    /**
     * @return true if the session is protected by a PIN.
     */
    public synchronized boolean isEncrypted() {
        return mSalt != null;
    }

    /**
     * Sets a new PIN and saves the session encrypted with it; a null PIN removes the saved
     * session. A locked session is unlocked with the given PIN instead (the PIN stays as it is).
     */
    public synchronized void changePin(String newPin) {
        if (isLocked) {
            if (newPin != null) {
                unlock(newPin);
            }
            return;
        }
        clearSaved();
        if (newPin != null) {
            mPin = newPin;
            mSalt = new byte[16];
            new SecureRandom().nextBytes(mSalt);
            mKey = deriveKey(newPin, mSalt);
            save();
        }
    }

    /**
     * Changes the PIN when the old one is right.
     *
     * @return true if the PIN was changed.
     */
    public synchronized boolean changePin(String oldPin, String newPin) {
        if (checkPin(oldPin)) {
            changePin(newPin);
            return true;
        }
        return false;
    }

    /**
     * @return true if the session is unlocked and the PIN is its PIN; a wrong PIN is counted.
     */
    public synchronized boolean checkPin(String pin) {
        boolean right = mPin != null && mPin.equals(pin);
        countPin(right);
        return right;
    }

    /**
     * Ends the session: forgets it and removes it from the preferences.
     */
    public synchronized void exit() {
        clearSaved();
        mPreferences.edit().remove(KEY_PIN_FAILS).apply();
        mLogin = null;
        mPassword = null;
        mOtp = null;
        mPin = null;
        mKey = null;
        isLocked = false;
    }

    private boolean unlock(String pin) {
        SecretKey key = deriveKey(pin, mSalt);
        try {
            String password = decrypt(key, mPreferences.getString(KEY_PASSWORD, null));
            mOtp = decrypt(key, mPreferences.getString(KEY_OTP, null));
            mPassword = password;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            countPin(false);
            return false;
        }
        countPin(true);
        mPin = pin;
        mKey = key;
        isLocked = false;
        return true;
    }

    private void countPin(boolean right) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (right) {
            editor.remove(KEY_PIN_FAILS);
        } else {
            editor.putLong(KEY_PIN_FAILS, mPreferences.getLong(KEY_PIN_FAILS, 0) + 1);
        }
        editor.apply();
    }

    private void save() {
        try {
            mPreferences.edit()
                    .putString(KEY_LOGIN, mLogin)
                    .putString(KEY_SALT, Base64.encodeToString(mSalt, Base64.NO_WRAP))
                    .putString(KEY_PASSWORD, encrypt(mKey, mPassword != null ? mPassword : ""))
                    .putString(KEY_OTP, encrypt(mKey, mOtp))
                    .apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void clearSaved() {
        mPreferences.edit().remove(KEY_LOGIN).remove(KEY_SALT).remove(KEY_PASSWORD).remove(KEY_OTP).apply();
        mSalt = null;
        mKey = null;
    }

    private static SecretKey deriveKey(String pin, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = factory.generateSecret(new PBEKeySpec(pin.toCharArray(), salt, KEY_ITERATIONS, 128)).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return Base64 of IV + ciphertext; null stays null.
     */
    private static String encrypt(SecretKey key, String text) throws GeneralSecurityException {
        if (text == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
        byte[] data = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, data, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static String decrypt(SecretKey key, String value) throws GeneralSecurityException {
        if (value == null) {
            return null;
        }
        byte[] data = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
    }
}

