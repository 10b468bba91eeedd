/*
 * Without the AndroidKeyStore provider installed, AppKeychain.set throws IllegalStateException and
 * leaves the ami_secure_storage preferences empty, so nothing falls back to plain-text storage.
 */
package com.brilatec.daldevik.auth;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppKeychainNoKeystoreTest {
    @Test
    public void storesNothingInPlainTextWithoutTheKeystore() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(IllegalStateException.class, () -> AppKeychain.set("session_token", "s3cr3t-token"));
        assertTrue(UnityPlayer.currentActivity
            .getSharedPreferences("ami_secure_storage", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
