/*
 * Checks what AppGoogleSignIn sends to Unity. signInWith builds a fresh activity with one account,
 * signs in and idles the main looper. It then strips the single Unity message down to its JSON
 * argument. A Google account yields ok, the email and an ID token whose audience is the client id;
 * any other account type yields a NoCredentialException error.
 */
package com.brilatec.daldevik.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppGoogleSignInTest {
    private static final String CLIENT_ID = "1234-example.apps.googleusercontent.com";

    /** Gives the device one account, signs in and returns the one reply that reached Unity. */
    private static String signInWith(Account account) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        shadowOf(AccountManager.get(activity)).addAccount(account);
        AppGoogleSignIn.signIn(activity, CLIENT_ID, "AuthManager");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric clears ShadowLog between tests, so exactly one Unity-tagged entry means
        // exactly one reply per sign-in.
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        assertEquals(1, sent.size());
        String message = sent.get(0).msg;
        assertTrue(message, message.startsWith("AuthManager.OnAndroidResult("));
        // Cuts the prefix and the closing parenthesis, e.g.
        // AuthManager.OnAndroidResult({"ok":true,...}) gives {"ok":true,...}.
        return message.substring("AuthManager.OnAndroidResult(".length(), message.length() - 1);
    }

    @Test
    public void signInWithGoogleAccountSendsTokenForServerClient() throws Exception {
        JSONObject reply = new JSONObject(signInWith(new Account("player@gmail.com", "com.google")));
        assertTrue(reply.getBoolean("ok"));
        assertEquals("player@gmail.com", reply.getString("email"));
        // A JWT is header.payload.signature, so index 1 is the URL-safe Base64 payload that
        // carries aud.
        String payload = reply.getString("id_token").split("\\.")[1];
        assertEquals(CLIENT_ID,
            new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE))).getString("aud"));
    }

    @Test
    public void signInWithoutGoogleAccountSendsNoCredential() {
        // An exact string match, so key order (ok before error) and the absence of other fields
        // are part of the contract.
        assertEquals("{\"ok\":false,\"error\":\"NoCredentialException\"}",
            signInWith(new Account("player@example.com", "com.example")));
    }
}
