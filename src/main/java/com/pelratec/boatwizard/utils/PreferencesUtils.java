package com.pelratec.boatwizard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;

import com.pelratec.boatwizard.BoatWizardApp;
import com.pelratec.boatwizard.obfuscator.AESObfuscator;
import com.pelratec.boatwizard.obfuscator.PreferenceObfuscator;

public class PreferencesUtils {
    
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String COBROKERAGE = "settings_cobrokerage";
    public static final String CENTRAL_EXCLUSIVE = "settings_central_exclusive";
    public static final String SYS_OF_UNITS = "settings_sys_of_units";
    public static final String CURRENCY = "settings_currency";
    public static final String COUNTRIES = "countries";
    public static final String BOAT_CLASSES = "boat_classes";
    public static final String SESSION_ID = "sessionId";
    public static final String ACCOUNT_ID = "accountId";
    public static final String USER_ACCOUNT_ID = "userAccountId";
    public static final String IS_BROKER = "isBroker";
    
    /**
     * Static and replaced on each getInstance call; it is null until the first call.
     */
    private static SharedPreferences sp;
    private static final PreferencesUtils preferencesUtils = new PreferencesUtils();
    private Editor editor;
    /**
     * Last context passed to getInstance; putString and getString use it for the package name and
     * ANDROID_ID.
     */
    Context context;
    

    private PreferencesUtils() {

    }

    /**
     * Every call overwrites sp and context on the same instance, so the most recent caller's
     * context is used from then on.
     */
    public static PreferencesUtils getInstance(Context c) {
        sp = PreferenceManager.getDefaultSharedPreferences(c);
        preferencesUtils.context = c;
        return preferencesUtils;
    }

    public void remove(String key) {
        editor = sp.edit();
        editor.remove(key);
        commitPreferences(editor);
    }
    
    public void putInt(String key, int value) {
        editor = sp.edit();
        editor.putInt(key, value);
        commitPreferences(editor);
    }

    public int getInt(String key, int default_value) {
        return sp.getInt(key, default_value);
    }
    
    public void putBoolean(String key, boolean value) {
        editor = sp.edit();
        editor.putBoolean(key, value);
        commitPreferences(editor);
    }

    public Boolean getBoolean(String key, boolean default_value) {
        return sp.getBoolean(key, default_value);
    }

    public void putString(String key, String value) {
        if (key != null && key.trim().equals(PASSWORD)) {
            PreferenceObfuscator oPreferences = new PreferenceObfuscator(sp, new AESObfuscator(
                    preferencesUtils.context.getPackageName().getBytes(), preferencesUtils.context
                            .getPackageName(),
                    Secure.getString(preferencesUtils.context.getContentResolver(),
                            Secure.ANDROID_ID)));
            oPreferences.putString(key, value);
            oPreferences.commit();
        } else {
            editor = sp.edit();
            editor.putString(key, value);
            commitPreferences(editor);
        }
    }

    public String getString(String key, String default_value) {
        String value;
        if (key != null && key.trim().equals(PASSWORD)) {
            PreferenceObfuscator oPreferences = new PreferenceObfuscator(sp, new AESObfuscator(
                    preferencesUtils.context.getPackageName().getBytes(), preferencesUtils.context
                            .getPackageName(),
                    Secure.getString(preferencesUtils.context.getContentResolver(),
                            Secure.ANDROID_ID)));
            value = oPreferences.getString(key, default_value);
        } else {
            value = sp.getString(key, default_value);
        }
        return value;
    }

    /**
     * value is unboxed, so a null argument throws NullPointerException; the same holds for the
     * boxed defaults in getLong and getFloat.
     */
    public void putLong(String key, Long value) {
        editor = sp.edit();
        editor.putLong(key, value);
        commitPreferences(editor);
    }

    public Long getLong(String key, Long default_value) {
        return sp.getLong(key, default_value);
    }

    public void putFloat(String key, Float value) {
        editor = sp.edit();
        editor.putFloat(key, value);
        commitPreferences(editor);
    }

    public Float getFloat(String key, Float default_value) {
        return sp.getFloat(key, default_value);
    }

    /**
     * apply, available from API level 9, saves asynchronously; older versions fall back to the
     * synchronous commit.
     */
    private void commitPreferences(Editor editor) {
        if (BoatWizardApp.OS_VER >= 9) {
            editor.apply();
        }
        else {
            editor.commit();
        }
    }
}
