/*
 * Stores string key/value pairs in an encrypted SharedPreferences file for Unity to call through
 * set, get and delete. prefs() builds the store on first use and caches it, taking the application
 * context from UnityPlayer.currentActivity, so the Unity activity must exist before the first
 * call.
 */
package com.brilatec.daldevik.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.unity3d.player.UnityPlayer;

/**
 * Key/value secure storage backed by EncryptedSharedPreferences
 * (keys/values encrypted at rest using an Android Keystore master key).
 * Throws IllegalStateException if the encrypted store cannot be set up.
 *
 * set/get/delete by key.
 */
public class AppKeychain {
    private static final String TAG = "AppKeychain";
    private static final String PREFS_NAME = "ami_secure_storage";

    /**
     * Stays null until setup succeeds, so a failed setup is retried on the next call.
     */
    private static SharedPreferences sPrefs;

    private static SharedPreferences prefs() {
        if (sPrefs != null) return sPrefs;
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        try {
            MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
            sPrefs = EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Throwable t) {
            Log.e(TAG, "EncryptedSharedPreferences setup failed", t);
            // Callers get an exception rather than a fallback to unencrypted storage.
            throw new IllegalStateException("Secure storage unavailable", t);
        }
        return sPrefs;
    }

    public static void set(String key, String value) {
        if (key == null) return;
        // A null value is stored as "", so get cannot tell it from a missing key; apply writes
        // asynchronously.
        prefs().edit().putString(key, value == null ? "" : value).apply();
    }

    public static String get(String key) {
        // A null key and a missing key both return "".
        if (key == null) return "";
        return prefs().getString(key, "");
    }

    public static void delete(String key) {
        if (key == null) return;
        prefs().edit().remove(key).apply();
    }
}
