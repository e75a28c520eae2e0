/*
 * Stores the app's settings as key/value pairs in one private SharedPreferences file and reads
 * them back. Every accessor opens the file through preferences(), so Idm must already hold a
 * context (set once an activity has been created), or the call fails with a NullPointerException.
 * The named getters fall back to "" or false when a key was never written. The setters save
 * through apply(), which updates the in-memory values at once and writes the file in the
 * background.
 */
package com.garnoria.apps.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences (through Idm's application context).
 */
public class AppSettings {
    private static final String PREFERENCES = "app_settings";
    private static final String UUID = "uuid";
    private static final String DEVICE_IP = "device_ip";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String CLOUD_LOGIN = "cloud_login";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ACCESS_TOKEN_TYPE = "access_token_type";
    private static final String ACCESS_TOKEN_EXPIRES_IN = "access_token_expires_in";
    private static final String REFRESH_TOKEN = "refresh_token";

    /**
     * Looked up on every call rather than kept; Android hands back the same SharedPreferences
     * object for the same file name.
     */
    private static SharedPreferences preferences() {
        return Idm.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The generic key accessors; reading a key that was stored with another type, such as a float
     * read as a string, throws ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return preferences().getFloat(key, defaultValue);
    }

    public static void setFloat(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }

    public static String getUuid() {
        return getString(UUID, "");
    }

    public static void setUuid(String uuid) {
        setString(UUID, uuid);
    }

    public static String getDeviceIpAddress() {
        return getString(DEVICE_IP, "");
    }

    public static void setDeviceIpAddress(String ipAddress) {
        setString(DEVICE_IP, ipAddress);
    }

    public static String getMacAddress() {
        return getString(MAC_ADDRESS, "");
    }

    public static void setMacAddress(String macAddress) {
        setString(MAC_ADDRESS, macAddress);
    }

    public static boolean isCloudLogin() {
        return preferences().getBoolean(CLOUD_LOGIN, false);
    }

    public static void setCloudLogin(boolean cloudLogin) {
        preferences().edit().putBoolean(CLOUD_LOGIN, cloudLogin).apply();
    }

    public static String getAccessTokenData() {
        return getString(ACCESS_TOKEN, "");
    }

    public static void setAccessTokenData(String accessToken) {
        setString(ACCESS_TOKEN, accessToken);
    }

    public static void setAccessTokenType(String tokenType) {
        setString(ACCESS_TOKEN_TYPE, tokenType);
    }

    /**
     * The expiry is kept as text, just as the token reply carries it.
     */
    public static void setAccessTokenExpiresIn(String expiresIn) {
        setString(ACCESS_TOKEN_EXPIRES_IN, expiresIn);
    }

    public static void setRefreshTokenData(String refreshToken) {
        setString(REFRESH_TOKEN, refreshToken);
    }
}
