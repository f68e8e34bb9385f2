/*
 * Stores and reads three string settings in the private SharedPreferences file loginInfo through
 * one shared instance. getInstance must be called before any setter, because it creates the
 * instance on first use and refreshes the shared editor on every call. Each setter writes one key
 * and commits. The user getter returns null when the key is unset, and the other two return an
 * empty string.
 */
package com.ralvazo.easyhome.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static PreferenceUtils mPreferenceUtils = null;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;
	public static final String PREFERENCE_NAME = "loginInfo";

    private String SHARED_KEY_SETTING_USER = "shared_key_setting_user";
    private String SHARED_KEY_SETTING_PWD = "shared_key_setting_pwd";
    private String SHARED_KEY_SETTING_SERVERPWD = "shared_key_setting_serverpwd";

    /**
     * The SharedPreferences handle is static and assigned only here, so only the context passed on
     * the first getInstance call is used.
     */
    private PreferenceUtils(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context cxt) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new PreferenceUtils(cxt);
        }
        editor = mSharedPreferences.edit();
        return mPreferenceUtils;
    }

    public void setSettingUser(String msg) {
        editor.putString(SHARED_KEY_SETTING_USER, msg);
        // commit writes synchronously and returns a success flag, which this method does not
        // check.
        editor.commit();
    }

    public String getSettingUser() {
        return mSharedPreferences.getString(SHARED_KEY_SETTING_USER, null);
    }

    public void setSettingPwd(String msg) {
        editor.putString(SHARED_KEY_SETTING_PWD, msg);
        editor.commit();
    }

    public String getSettingPwd() {
        return mSharedPreferences.getString(SHARED_KEY_SETTING_PWD, "");
    }

    public void setSettingServerPwd(String msg) {
        editor.putString(SHARED_KEY_SETTING_SERVERPWD, msg);
        editor.commit();
    }

    public String getSettingServerPwd() {
        return mSharedPreferences.getString(SHARED_KEY_SETTING_SERVERPWD, "");
    }
}
