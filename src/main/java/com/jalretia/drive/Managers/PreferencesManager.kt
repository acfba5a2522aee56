/*
 * Stores app settings as typed key-value pairs. Most live in one private SharedPreferences file,
 * the theme lives in a second file, and email, server and auth token are passed through to
 * ZxAuthProvider.preferencesDao. Each getter supplies its own default for a missing key. Each
 * setter writes through edit().apply(), which updates the in-memory values at once and saves to
 * disk in the background. Because the theme sits in its own file, clearing the main file leaves
 * the chosen theme in place.
 */
package com.jalretia.drive.Managers

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.ZxAuthProvider

object PreferencesManager{

    /**
     * Both files are opened once, when PreferencesManager is first used, so that first use must
     * come after DriveApplication can return its context.
     */
    private val sharedPreferences: SharedPreferences = DriveApplication.getDriveContext().getSharedPreferences("com.jalretia.drive.prefs", Context.MODE_PRIVATE)
    private val themeSharedPreferences: SharedPreferences = DriveApplication.getDriveContext().getSharedPreferences("com.jalretia.drive.theme.prefs", Context.MODE_PRIVATE)

    /* SharedPreference operations functions */

    fun clearSharedPreferences(){
        // Clears only the main file; themeSharedPreferences keeps its value, and no preferencesDao
        // call is made.
        sharedPreferences.edit().clear().apply()
    }

    fun getEmail(): String? {
        // These three values are not read or written through this object's files; each call is
        // passed to preferencesDao.
        return ZxAuthProvider.preferencesDao.getEmail()
    }

    fun setEmail(value: String) {
        ZxAuthProvider.preferencesDao.setEmail(value)
    }

    fun getServer(): String? {
        return ZxAuthProvider.preferencesDao.getServer()
    }

    fun setServer(value: String) {
        ZxAuthProvider.preferencesDao.setServer(value)
    }

    fun getAuthToken(): String? {
        return ZxAuthProvider.preferencesDao.getZmAuthToken()
    }

    fun setAuthToken(value: String) {
        ZxAuthProvider.preferencesDao.setZmAuthToken(value)
    }

    //---------------------------------- Login Success -----------------------------------------//
    fun getInitialSetupDone(): Boolean {
        // Read and written under the key "login_success"; an unset key reads as false.
        return sharedPreferences.getBoolean( "login_success", false)
    }

    fun setInitialSetupDone(value: Boolean) {
        sharedPreferences.edit().putBoolean("login_success", value).apply()
    }

    fun getUserUUID(): String {
        // A missing key returns the "" default; the !! relies on only non-null Strings being
        // stored under this key, as setUserUUID does.
        return sharedPreferences.getString("USER_UUID_KEY_PREF", "")!!
    }

    fun setUserUUID(value: String) {
        sharedPreferences.edit().putString("USER_UUID_KEY_PREF", value).apply()
    }

    //---------------------------------- Name -----------------------------------------//
    fun getName(): String {
        return sharedPreferences.getString("name", "")!!
    }

    fun setName(value: String) {
        sharedPreferences.edit().putString("name", value).apply()
    }

    //---------------------------------- Quota -----------------------------------------//
    fun getDriveTotalQuota(): Long {
        // Both quota values default to 0 until a value has been stored.
        return sharedPreferences.getLong("DRIVE_TOTAL_QUOTA_PREF", 0)
    }

    fun setDriveTotalQuota(value: Long) {
        sharedPreferences.edit().putLong("DRIVE_TOTAL_QUOTA_PREF", value).apply()
    }

    fun getDriveUsedQuota(): Long {
        return sharedPreferences.getLong("DRIVE_USED_QUOTA_PREF", 0)
    }

    fun setDriveUsedQuota(value: Long) {
        sharedPreferences.edit().putLong("DRIVE_USED_QUOTA_PREF", value).apply()
    }

    //---------------------------------- Max file size -----------------------------------------//
    fun getMaxFileSize(): Long {
        // Defaults to Long.MAX_VALUE, so until a limit is stored every file size compares as not
        // above it.
        return sharedPreferences.getLong("MAX_FILE_SIZE_PREF", Long.MAX_VALUE)
    }

    fun setMaxFileSize(value: Long) {
        sharedPreferences.edit().putLong("MAX_FILE_SIZE_PREF", value).apply()
    }

    //---------------------------------- Public link -----------------------------------------//
    fun getSharePublicLinkEnabled(): Boolean {
        return sharedPreferences.getBoolean("PUBLIC_LINK_PREF", true)
    }

    fun setSharePublicLinkEnabled(value: Boolean) {
        sharedPreferences.edit().putBoolean("PUBLIC_LINK_PREF", value).apply()
    }

    //---------------------------------- API level -----------------------------------------//
    fun getAPISupported(): Int {
        // An unset value reads as level 1.
        return sharedPreferences.getInt("API_LEVEL_PREF", 1)
    }

    fun setAPISupported(value: Int) {
        sharedPreferences.edit().putInt("API_LEVEL_PREF", value).apply()
    }

    //---------------------------------- App First Setup -----------------------------------------//
    fun isFirstSetup(): Boolean {
        // Unlike getInitialSetupDone, which defaults to false, this flag reads true until
        // setFirstSetup(false) is stored.
        return sharedPreferences.getBoolean("first_setup", true)
    }

    fun setFirstSetup(value: Boolean) {
        sharedPreferences.edit().putBoolean("first_setup", value).apply()
    }

    //---------------------------------- File Selection preference -----------------------------------------//
    fun getOrderListSelection(): String {
        // Stores the order as its identifier string, not the enum, and falls back to NAME_ASC's
        // identifier when unset.
        return sharedPreferences.getString("file_order", Enums.OrderTypes.NAME_ASC.identifier)!!
    }

    fun setOrderListSelection(value: String) {
        sharedPreferences.edit().putString("file_order", value).apply()
    }

    //---------------------------------- Downloads preference-----------------------------------------//
    fun getDownloadOnlyOnWiFi(): Boolean {
        // Defaults to true when no value is stored.
        return sharedPreferences.getBoolean("DOWNLOAD_ONLY_WIFI_PREF", true)
    }
    fun setDownloadOnlyOnWiFi(value: Boolean) {
        sharedPreferences.edit().putBoolean("DOWNLOAD_ONLY_WIFI_PREF", value).apply()
    }

    //---------------------------------- Theme preference----------------------------------------//
    /**
     * On API 27 or lower the default is [Enums.AppTheme.SET_BY_BATTERY_SAVER],
     * otherwise [Enums.AppTheme.SYSTEM_DEFAULT].
     */
    fun getSelectedTheme(): Int {
        return themeSharedPreferences.getInt("THEME_PREF",
             if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) Enums.AppTheme.SET_BY_BATTERY_SAVER.value
            else Enums.AppTheme.SYSTEM_DEFAULT.value
        )
    }

    fun setSelectedTheme(value: Int) {
        // Written to the theme file, the one clearSharedPreferences leaves alone.
        themeSharedPreferences.edit().putInt("THEME_PREF", value).apply()
    }

    //---------------------------------- Compression preference-----------------------------------------//
    fun getCompressFilesByDefault(): Boolean {
        // Both compression flags default to true when unset.
        return sharedPreferences.getBoolean("COMPRESS_FILES_PREF", true)
    }

    fun setCompressFilesByDefault(value: Boolean) {
        sharedPreferences.edit().putBoolean("COMPRESS_FILES_PREF", value).apply()
    }

    fun getShowDialogOnFileCompress(): Boolean {
        return sharedPreferences.getBoolean("SHOW_DIALOG_ON_COMPRESS_FILES_PREF", true)
    }

    fun setShowDialogOnFileCompress(value: Boolean) {
        sharedPreferences.edit().putBoolean("SHOW_DIALOG_ON_COMPRESS_FILES_PREF", value).apply()
    }
}
