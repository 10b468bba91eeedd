/*
 * Requests a Google ID token through Credential Manager and reports the outcome to a named Unity
 * game object as a JSON string. signIn builds a request holding one Google ID option and starts an
 * asynchronous get whose callbacks run on the activity's main executor. A returned credential goes
 * to handleResult, which checks its type before reading the token, and errors are mapped to short
 * codes. Both results end in sendSuccess or sendFailure, which deliver the JSON through the same
 * Unity method.
 */
package com.brilatec.daldevik.auth;

import android.app.Activity;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Sign-In via the Credential Manager API
 * (androidx.credentials + GetGoogleIdOption + GoogleIdTokenCredential).
 *
 * Unity-side usage:
 *   Call signIn(activity, serverClientId, unityGameObjectName). The Activity
 *   parameter is required because Credential Manager needs a UI context for
 *   the account-picker.
 *
 * Unity callback contract:
 *   On success Unity receives UnitySendMessage(unityGameObject, "OnAndroidResult", json)
 *   with json = {"ok":true,"id_token":"...","email":"..."}.
 *   On failure json is {"ok":false,"error":"cancelled" | "bridge_error" | ...}.
 */
public class AppGoogleSignIn {
    private static final String TAG = "AppGoogleSignIn";
    /**
     * The receiving script on the target game object must define a method with this exact name, or
     * UnitySendMessage has nowhere to deliver the JSON.
     */
    private static final String UNITY_METHOD = "OnAndroidResult";

    /**
     * Returns as soon as the request is started; the result arrives later through the callback
     * below, so Unity must wait for OnAndroidResult rather than expect a return value.
     */
    public static void signIn(Activity activity, String serverClientId, String unityGameObjectName) {
        CredentialManager manager = CredentialManager.create(activity);

        // filterByAuthorizedAccounts(false): offer every Google account on the device,
        // not only ones that previously authorized this app.
        GetGoogleIdOption option = new GetGoogleIdOption.Builder()
            .setServerClientId(serverClientId)
            .setFilterByAuthorizedAccounts(false)
            .build();

        // The request carries only the Google ID option, so the account picker offers Google ID
        // credentials and nothing else.
        GetCredentialRequest request = new GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build();

        // The null cancellation signal means this request cannot be cancelled from here, and the
        // main executor makes both callbacks run on the UI thread.
        manager.getCredentialAsync(
            activity,
            request,
            null,
            activity.getMainExecutor(),
            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onResult(GetCredentialResponse result) {
                    try {
                        handleResult(unityGameObjectName, result);
                    } catch (Throwable t) {
                        Log.e(TAG, "result handler threw", t);
                        sendFailure(unityGameObjectName, "bridge_error");
                    }
                }

                @Override
                public void onError(GetCredentialException e) {
                    Log.w(TAG, "Credential Manager error: " + e.getClass().getSimpleName(), e);
                    // Cancellation becomes "cancelled"; any other error is reported by its class
                    // name, so a NoCredentialException reaches Unity as "NoCredentialException".
                    String code = (e instanceof GetCredentialCancellationException)
                        ? "cancelled"
                        : e.getClass().getSimpleName();
                    sendFailure(unityGameObjectName, code);
                }
            }
        );
    }

    private static void handleResult(String unityGameObjectName, GetCredentialResponse response) {
        Credential credential = response.getCredential();
        // A Google ID token arrives as a CustomCredential carrying this type string; any other
        // credential is reported as "invalid_credential_type".
        if (credential instanceof CustomCredential
            && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                   .equals(credential.getType())) {
            GoogleIdTokenCredential googleCredential =
                GoogleIdTokenCredential.createFrom(credential.getData());
            // The value from getId() is what Unity receives under the "email" key.
            sendSuccess(unityGameObjectName, googleCredential.getIdToken(),
                googleCredential.getId());
        } else {
            sendFailure(unityGameObjectName, "invalid_credential_type");
        }
    }

    private static void sendSuccess(String gameObject, String idToken, String email) {
        try {
            JSONObject json = new JSONObject();
            json.put("ok", true);
            // Null fields become empty strings, so Unity always receives both keys as strings.
            json.put("id_token", idToken == null ? "" : idToken);
            json.put("email", email == null ? "" : email);
            UnityPlayer.UnitySendMessage(gameObject, UNITY_METHOD, json.toString());
        } catch (JSONException e) {
            sendFailure(gameObject, "json_error");
        }
    }

    private static void sendFailure(String gameObject, String errorCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("ok", false);
            json.put("error", errorCode == null ? "unknown" : errorCode);
            UnityPlayer.UnitySendMessage(gameObject, UNITY_METHOD, json.toString());
        } catch (JSONException e) {
            // A fixed literal is sent here because building JSON just failed, and calling
            // sendFailure again would hit the same path.
            UnityPlayer.UnitySendMessage(gameObject, UNITY_METHOD,
                "{\"ok\":false,\"error\":\"json_error\"}");
        }
    }

    /**
     * Kept as a no-op so Unity code that calls it still works.
     */
    public static void signOut(Activity activity) {
    }
}
