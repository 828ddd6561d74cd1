/*
 * Keeps the signed-in user's login, password, tokens and mode in default shared preferences as one
 * Gson-serialized User, with the password stored as AES-encrypted Base64 text. setContext must run
 * first, because it sets up the preferences, Gson and the cipher that the other methods use. Each
 * getter and setter reloads the User from preferences before using it, and each setter writes the
 * whole object back, so the stored JSON is the source of truth rather than the static field.
 */
package com.evririo.android.ireward24.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.evririo.android.ireward24.R;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UserSession {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor sharedPreferencesEditor;
    private static Context context;
    private static Gson gson;

    private static String KEY = "userSession";
    private static String KEY_SECRET = "secretkey";
    public static final String NOT_LOGGED = "NL";
    public static final String LOGGED_STANDARD = "ST";
    public static final String LOGGED_BY_FACEBOOK = "FB";
    private static Cipher cipher;
    private static SecretKeySpec key;
    private static AlgorithmParameterSpec spec;
    /**
     * Cached copy of the stored User, overwritten by refreshUserObject, and null when nothing is
     * stored.
     */
    private static User user;

    /**
     * Must be called before any other method; it also loads any stored user right away.
     */
    public static void setContext(Context ctx) {
        context = ctx;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferencesEditor = sharedPreferences.edit();
        gson = new Gson();
        refreshUserObject();

        // Derives the 32-byte AES key by hashing the secret text with SHA-256 and then builds the
        // cipher and parameter spec once. A failure here is only logged and leaves cipher null, so
        // encrypt and decrypt then return null.
        try {
            MessageDigest byteKey = MessageDigest.getInstance("SHA-256");
            byteKey.update(KEY_SECRET.getBytes("UTF-8"));
            byte[] keyInBytes = new byte[32]; // AES-256
            System.arraycopy(byteKey.digest(), 0, keyInBytes, 0,
                    keyInBytes.length);
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            key = new SecretKeySpec(keyInBytes, "AES");
            spec = generateIv();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Replaces the whole User, so any field not passed here is lost, and keepSessionData is reset
     * to true.
     */
    public static void setUserData(String login, String password, String token, String mode, String facebookToken) {
        user = new User();
        user.login = login;
        user.password = encrypt(password);
        user.token = token;
        user.mode = mode;
        user.facebookToken = facebookToken;
        user.keepSessionData = true;
        saveUserData();
    }

    public static void setUserMode(String mode) {
        refreshUserObject();
        if (null != user)
            user.mode = mode;
        // With no stored user, Gson writes its text for null, which reads back as no user, so the
        // call changes nothing visible.
        saveUserData();
    }

    public static void setUserLogin(String login) {
        refreshUserObject();
        if (null != user)
            user.login = login;
        saveUserData();
    }

    public static void setUserPassword(String password) {
        refreshUserObject();
        if (null != user)
            user.password = encrypt(password);
        saveUserData();
    }

    public static void setUserToken(String token) {
        refreshUserObject();
        if (null != user)
            user.token = token;
        saveUserData();
    }

    public static void setUserFacebookToken(String facebookToken) {
        refreshUserObject();
        if (null != user)
            user.facebookToken = facebookToken;
        saveUserData();
    }

    public static String getUserMode() {
        refreshUserObject();
        // Returns NOT_LOGGED when no user is stored, but a stored user whose mode is null yields
        // null.
        return (user != null ? user.mode : NOT_LOGGED);
    }

    public static String getUserLogin() {
        refreshUserObject();
        return (user != null ? user.login : null);
    }

    public static String getUserPassword() {
        refreshUserObject();
        // Decrypts on every read and returns null when no user is stored or decryption fails.
        return (user != null ? decrypt(user.password) : null);
    }

    public static String getUserToken() {
        refreshUserObject();
        return (user != null ? user.token : null);
    }

    public static String getUserFacebookToken() {
        refreshUserObject();
        return (user != null ? user.facebookToken : null);
    }

    public static String getUserOSVersion() {
        return "" + Build.VERSION.RELEASE;
    }

    public static String getUserDeviceId(Context context) {
        String deviceId = "unknown";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            Logger.i("UserSession", "device Id " + deviceId);
        } catch (Exception ex) {
            Logger.e("UserSession", "cant get device Id");
        }
        // Falls back to "unknown" when the telephony call throws or returns null.
        return (deviceId == null ? "unknown" : deviceId);
    }

    /**
     * A missing key makes fromJson return null, which clears the cached user; unreadable JSON
     * throws, and the previous user stays in place.
     */
    private static void refreshUserObject() {
        try {
            user = gson.fromJson(sharedPreferences.getString(KEY, null), User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveUserData() {
        String data = gson.toJson(user);
        // commit writes synchronously, so the next refresh reads this value.
        sharedPreferencesEditor.putString(KEY, data).commit();
    }

    /**
     * Encrypts with the key and spec from setContext and Base64-encodes the bytes; any failure,
     * including a null plainText, returns null.
     */
    public static String encrypt(String plainText) {
        String result = null;

        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, spec);
            byte[] encryptBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
            result = new String(Base64.encode(encryptBytes, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return result;
    }

    /**
     * Reverses encrypt by Base64-decoding and then decrypting; null input, bad Base64 or a padding
     * error gives null.
     */
    public static String decrypt(String cryptedText) {

        String result = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            byte[] bytes = Base64.decode(cryptedText, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(bytes);

            result = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return result;
    }

    private static AlgorithmParameterSpec generateIv() {
        return new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    public static String getUserLanguageCode(Context context) {
        return context.getString(R.string.locale_code);
    }

    /**
     * True only when a user is stored and its mode is set to something other than NOT_LOGGED, such
     * as ST or FB.
     */
    public static Boolean isUserLogged() {
        refreshUserObject();
        if (user == null) {
            return false;
        } else if (user.mode != null && !user.mode.equals(NOT_LOGGED)) {
            return true;
        }
        return false;
    }

    public static void setTemporarySession(Boolean temp) {
        refreshUserObject();
        if (null != user) {
            user.keepSessionData = temp;
        }

        saveUserData();
    }

    /**
     * Reads the cached user without refreshing, so the result reflects the last load; with no user
     * it defaults to true.
     */
    public static Boolean getTemporarySession() {
        return (null != user ? user.keepSessionData : Boolean.TRUE);
    }

    /**
     * Each setter reloads and saves in turn, and setting the mode to NOT_LOGGED last makes
     * isUserLogged return false while the stored User object remains.
     */
    public static void userLogout() {
        setUserLogin(null);
        setUserPassword(null);
        setUserToken(null);
        setUserFacebookToken(null);
        setUserMode(NOT_LOGGED);
        refreshUserObject();
    }
}
