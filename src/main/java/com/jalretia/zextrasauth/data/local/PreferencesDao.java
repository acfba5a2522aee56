/*
 * Wraps one private SharedPreferences file with typed getters and setters for the signed-in
 * server, email, tokens, name, uuid and flags. Every write goes through apply, so it returns at
 * once and is saved in the background, while later reads on this instance already see the new
 * value.
 */
package com.jalretia.zextrasauth.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalretia.zextrasauth.common.Const;
import com.jalretia.zextrasauth.common.Const.Preferences;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The auth library's settings, in the SharedPreferences file Const.General.PREFS_FILENAME.
 */
@Singleton
public class PreferencesDao {
    private final SharedPreferences preferences;

    @Inject
    public PreferencesDao(@ApplicationContext Context context) {
        // Opened once for the injected singleton. MODE_PRIVATE limits the file to the app's own
        // uid.
        preferences = context.getSharedPreferences(Const.General.PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        // Each put opens its own editor, so two setters in a row make two separate asynchronous
        // commits.
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Before any setServer call this is empty, and AuthRemoteDataSource's auth URL then comes out
     * as "/zx/auth".
     */
    public String getServer() { return getString(Preferences.ZxAuth.SERVER); }

    public void setServer(String value) { put(Preferences.ZxAuth.SERVER, value); }

    public String getEmail() { return getString(Preferences.ZxAuth.EMAIL); }

    public void setEmail(String value) { put(Preferences.ZxAuth.EMAIL, value); }

    public String getZmAuthToken() { return getString(Preferences.ZxAuth.ZM_AUTH_TOKEN); }

    public void setZmAuthToken(String value) { put(Preferences.ZxAuth.ZM_AUTH_TOKEN, value); }

    public String getZxAuthToken() { return getString(Preferences.ZxAuth.ZX_AUTH_TOKEN); }

    public void setZxAuthToken(String value) { put(Preferences.ZxAuth.ZX_AUTH_TOKEN, value); }

    public String getFullName() { return getString(Preferences.ZxAuth.NAME); }

    public void setFullName(String value) { put(Preferences.ZxAuth.NAME, value); }

    public String getUserUUID() { return getString(Preferences.ZxAuth.USER_UUID); }

    public void setUserUUID(String value) { put(Preferences.ZxAuth.USER_UUID, value); }

    /**
     * Boolean keys read as false until they are first written.
     */
    public boolean getLoginWithQRCode() { return preferences.getBoolean(Preferences.ZxAuth.LOGIN_WITH_QR_CODE, false); }

    public void setLoginWithQRCode(boolean value) { put(Preferences.ZxAuth.LOGIN_WITH_QR_CODE, value); }

    public boolean getLoginSuccess() { return preferences.getBoolean(Preferences.ZxAuth.LOGIN_SUCCESS, false); }

    public void setLoginSuccess(boolean value) { put(Preferences.ZxAuth.LOGIN_SUCCESS, value); }

    public void setScreenLockRequired(boolean value) { put(Preferences.ZxAuth.SCREEN_LOCK_REQUIRED, value); }

    public void setCarbonioProEnable(boolean value) { put(Preferences.ZxAuth.CARBONIO_PRO_ENABLE, value); }

    /**
     * Stored as an int, unlike the string and boolean keys.
     */
    public void setZxAuthApiVersion(int value) {
        preferences.edit().putInt(Preferences.ZxAuth.ZX_AUTH_API_VERSION, value).apply();
    }

    public void clearAll() {
        // Removes every key in this file, including the tokens and the server, so afterwards the
        // getters return their empty defaults.
        preferences.edit().clear().apply();
    }
}
