package com.evririo.android.ireward24;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.android.library.log.Logger;

import java.util.HashSet;

/**
 * Static helpers over the default SharedPreferences. Every write commits synchronously. A null
 * context or key is only logged, except in setStringValue, which throws.
 */
public class PropertiesManager {

    /**
     * Defaults returned for keys never stored, and used by the short getter overloads.
     */
    public final static int INTEGER_EMPTY = 0;
    public final static String STRING_EMPTY = "";
    public static final float FLOAT_EMPTY = 0;
    public final static boolean BOOLEAN_EMPTY = false;
    public final static long LONG_EMPTY = 0;

    /**
     * These strings are the stored key names. Renaming one leaves values saved under the old name
     * unreachable.
     */
    public static class IRewardProps {
        public final static String USER_PASSWORD = "USER_LOGIN";
        public final static String USER_LOGIN = "USER_PASS";
        public final static String FACEBOOK_TOKEN = "FACEBOOK_TOKEN";
        public final static String REGISTRATION_ID = "REGISTRATION_ID";
        public final static String REWARD_POINTS_FILTER = "REWARD_POINTS_FILTER_PROP";
        public final static String REWARD_CATEGORY_FILTER = "REWARD_CATEGORY_FILTER_PROP";
        public final static String REWARD_FIRST_REQUEST = "REWARD_FIRST_REQUEST";
        public final static String REWARD_FORCE_RELOAD = "REWARD_FORCE_RELOAD";


    }

    /**
     * Sets HTML page link for Footer, falling back to the default link resource when empty
     *
     * @param context context
     * @param link    URL
     */
    public static void setFooterLink(Context context, String link) {
        Logger.d("SET FOOTER LINK : " + link);
        // A null, empty or blank link stores the footer_link resource instead, so after this call
        // the stored link is never empty.
        if (link == null || link.trim().isEmpty()) {
            // A null context falls back to the application context.
            context = context == null ? App.getAppCtx() : context;
            setStringValue(context, "footerLink", context.getString(R.string.footer_link));
        } else {
            context = context == null ? App.getAppCtx() : context;
            setStringValue(context, "footerLink", link);
        }

    }

    /**
     * Returns HTML page link for Footer
     *
     * @param ctx application context
     * @return URL
     */
    public static String getFooterLink(Context ctx) {
        // Returns an empty string until setFooterLink has run once.
        return getStringValue(ctx, "footerLink");
    }

    /**
     * Saves user login in private storage
     *
     * @param cx    application context
     * @param login user login
     */
    public static void setUserLogin(Context cx, String login) {
        // A null login is ignored and the saved value is kept; use removeValue to clear it.
        if (login != null)
            setStringValue(cx, IRewardProps.USER_LOGIN, login);
    }

    /**
     * Returns user login from private storage
     *
     * @param cx context
     * @return user login or empty string if not set
     */
    public static String getUserLogin(Context cx) {
        return getStringValue(cx, IRewardProps.USER_LOGIN);
    }

    /**
     * Saves user i-reward password in private storage
     *
     * @param cx   application context
     * @param pass user i-reward password
     */
    public static void setUserPass(Context cx, String pass) {
        // Null is skipped, leaving any earlier password in place.
        if (pass != null)
            setStringValue(cx, IRewardProps.USER_PASSWORD, pass);
    }

    /**
     * Returns i-reward password from private storage
     *
     * @param cx context
     * @return user password or empty string if not set
     */
    public static String getUserPass(Context cx) {
        return getStringValue(cx, IRewardProps.USER_PASSWORD);
    }

    /**
     * Saves Facebook token in private storage
     *
     * @param cx ctx
     * @param facebookToken facebook token
     */
    public static void setFacebookToken(Context cx, String facebookToken) {
        // Null is skipped, leaving any earlier token in place.
        if (facebookToken != null)
            setStringValue(cx, IRewardProps.FACEBOOK_TOKEN, facebookToken);
    }

    /**
     * Returns Facebook token from private storage
     *
     * @param cx ctx
     * @return facebook token or empty string if not set
     */
    public static String getFacebookToken(Context cx) {
        return getStringValue(cx, IRewardProps.FACEBOOK_TOKEN);
    }

    /**
     * Sets push registration id
     *
     * @param cx              application context
     * @param registrationId  user registration id
     */
    public static void setRegistrationId(Context cx, String registrationId) {
        // Null is skipped, leaving any earlier id in place.
        if (registrationId != null)
            setStringValue(cx, IRewardProps.REGISTRATION_ID, registrationId);
    }

    /**
     * Returns push registration id
     *
     * @param cx context
     * @return registration id or empty string if not set
     */
    public static String getRegistrationId(Context cx) {
        return getStringValue(cx, IRewardProps.REGISTRATION_ID);
    }

    /**
     * Removes value
     *
     * @param context application context
     * @param name    name
     */
    public static void removeValue(Context context, String name) {
        if (context != null && name != null) {
            Logger.d("Remove value for key: " + name);
            // Everything in this class uses the default preferences file, not the one named by
            // App.PREFERENCES_NAME.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(name);
            // commit writes to disk on the calling thread before returning.
            editor.commit();
        } else {
            Logger.e("Arguments are empty!");
        }
    }

    /**
     * Sets float value
     *
     * @param context application context
     * @param name    name
     * @param value   value
     */
    public static void setFloatValue(Context context, String name, float value) {
        if (context != null && name != null) {
            Logger.d("Float value has been defined (" + name + ";" + value + ")");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(name, value);
            editor.commit();
        } else {
            Logger.e("Arguments are empty!");
        }
    }

    /**
     * Returns float value
     *
     * @param context application context
     * @param name    name
     * @return value
     */
    public static float getFloatValue(Context context, String name) {
        return getFloatValue(context, name, FLOAT_EMPTY);
    }

    /**
     * Returns float value
     *
     * @param context application context
     * @param name    name
     * @param defVal  default value
     * @return value
     */
    public static float getFloatValue(Context context, String name, float defVal) {
        // A null context or name yields FLOAT_EMPTY whatever defVal is. The long, int and boolean
        // getters behave the same way.
        float result = FLOAT_EMPTY;
        if (context != null && name != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = preferences.getFloat(name, defVal);

        } else {
            Logger.e("Arguments are empty!");
        }
        return result;
    }

    /**
     * Sets Long value
     *
     * @param context application context
     * @param name    name
     * @param value   value
     */
    public static void setLongValue(Context context, String name, long value) {
        if (context != null && name != null) {
            Logger.d("Long value has been defined (" + name + ";" + value + ")");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(name, value);
            editor.commit();
        } else {
            Logger.e("Arguments are empty!");
        }
    }


    /**
     * Sets set of Long values, stored as a comma separated string
     *
     * @param context application context
     * @param name    name
     * @param value   value
     */
    public static void setLongSetVaue(Context context, String name, HashSet<Long> value) {
        if (context != null && name != null) {
            Logger.d("Long value has been defined (" + name + ";" + value + ")");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Stored as one string. For example, {3, 17} prints as "[3, 17]" and is saved as "3,
            // 17" once the brackets are stripped. Element order follows HashSet iteration, and
            // value must be non-null.
            editor.putString(name, value.toString().trim().replaceAll("[\\[\\]]", ""));
            editor.commit();
        } else {
            Logger.e("Arguments are empty!");
        }
    }

    /**
     * Returns set of Long values
     *
     * @param context application context
     * @param name    name
     * @return value
     */
    public static HashSet<Long> getLongSetValue(Context context, String name) {
        return getLongSetValue(context, name, new HashSet<Long>());
    }

    /**
     * Returns set of Long values, added to the given default set
     *
     * @param context application context
     * @param name    name
     * @param defVal  default value
     * @return value
     */
    public static HashSet<Long> getLongSetValue(Context context, String name, HashSet<Long> defVal) {
        // Parsed values are added into defVal itself, so the caller's set is filled and returned.
        // Pass a fresh set if that matters.
        HashSet<Long> result = defVal;
        if (context != null && name != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as empty, so the default set comes back unchanged.
            String strResult = preferences.getString(name, STRING_EMPTY);
            if (strResult != null && !strResult.isEmpty()) {
                // "3, 17" splits into "3" and " 17"; trimming each piece lets both parse.
                String[] strings = strResult.split(",");
                for (String str : strings) {
                    try {
                        // A piece that is not a number is logged and skipped, and the remaining
                        // pieces are still added.
                        result.add(Long.valueOf(str.trim()));
                    } catch (NumberFormatException nfe) {
                        Logger.e("Can not convert string value : " + str + " to long");
                    }
                }
            }

        } else {
            Logger.e("Arguments are empty!");
        }
        return result;
    }

    /**
     * Returns long value
     *
     * @param context application context
     * @param name    name
     * @return value
     */
    public static long getLongValue(Context context, String name) {
        return getLongValue(context, name, LONG_EMPTY);
    }

    /**
     * Returns long value
     *
     * @param context application context
     * @param name    name
     * @param defVal  default value
     * @return value
     */
    public static long getLongValue(Context context, String name, long defVal) {
        long result = LONG_EMPTY;
        if (context != null && name != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = preferences.getLong(name, defVal);

        } else {
            Logger.e("Arguments are empty!");
        }
        return result;
    }

    /**
     * Sets Integer value
     *
     * @param context application context
     * @param name    name
     * @param value   value
     */
    public static void setIntValue(Context context, String name, int value) {
        if (context != null && name != null) {
            Logger.d("Int value has been defined (" + name + ";" + value + ")");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(name, value);
            editor.commit();
        } else {
            Logger.e("Arguments are empty!");
        }
    }

    /**
     * Returns Integer value
     *
     * @param context application context
     * @param name    name
     * @return value
     */
    public static int getIntValue(Context context, String name) {
        return getIntValue(context, name, INTEGER_EMPTY);
    }

    /**
     * Returns Integer value
     *
     * @param context application context
     * @param name    name
     * @param defVal  default value
     * @return value
     */
    public static int getIntValue(Context context, String name, int defVal) {
        int result = INTEGER_EMPTY;
        if (context != null && name != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = preferences.getInt(name, defVal);

        } else {
            Logger.e("Arguments are empty!");
        }
        return result;
    }

    /**
     * Sets boolean value
     *
     * @param context application context
     * @param name    name
     * @param value   value
     */
    public static void setBooleanValue(Context context, String name, boolean value) {
        if (context != null && name != null) {
            Logger.d("Boolean value has been defined (" + name + ";" + value + ")");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(name, value);
            editor.commit();
        } else {
            Logger.e("Arguments are empty!");
        }
    }

    /**
     * Returns boolean value
     *
     * @param context application context
     * @param name    name
     * @return value
     */
    public static boolean getBooleanValue(Context context, String name) {
        return getBooleanValue(context, name, BOOLEAN_EMPTY);
    }

    /**
     * Returns boolean value
     *
     * @param context application context
     * @param name    name
     * @param defVal  default value
     * @return value
     */
    public static boolean getBooleanValue(Context context, String name, boolean defVal) {
        boolean result = BOOLEAN_EMPTY;
        if (context != null && name != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = preferences.getBoolean(name, defVal);

        } else {
            Logger.e("Arguments are empty!");
        }
        return result;
    }

    /**
     * Sets String value
     *
     * @param context application context
     * @param name    name
     * @param value   value
     */
    public static void setStringValue(Context context, String name, String value) throws IllegalArgumentException{
        // Unlike the other setters, bad arguments here throw IllegalArgumentException, and a null
        // value counts as bad.
        if (context != null && name != null && value != null) {
            // Only the key is logged here, never the value.
            Logger.d("String value has been defined (" + name + ")");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(name, value);
            editor.commit();
        } else {
            Logger.e("Arguments are empty!");
            throw new IllegalArgumentException("context = " + context + " name = " + name + " value = " + value);

        }
    }

    /**
     * Returns string value
     *
     * @param context application context
     * @param name    name
     * @return value
     */
    public static String getStringValue(Context context, String name) {
        return getStringValue(context, name, STRING_EMPTY);
    }

    /**
     * Returns string value
     *
     * @param context  application context
     * @param name     name
     * @param defValue default value
     * @return value
     */
    public static String getStringValue(Context context, String name, String defValue) {
        String result = STRING_EMPTY;
        // A null defValue also counts as bad input, and the empty string is then returned.
        if (context != null && name != null && defValue != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = preferences.getString(name, defValue);

        } else {
            Logger.e("Arguments are empty!");
        }
        return result;
    }

}
