// Stand-in for Google's sign-in service behind Credential Manager: a Robolectric shadow of the
// framework CredentialManager. For a Google ID option it signs in the device's first Google
// account (AccountManager) and answers with a Google ID token credential whose unsigned JWT holds
// the requested server client id as "aud"; with no Google account it answers TYPE_NO_CREDENTIAL.
package com.brilatec.daldevik.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Base64;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        for (CredentialOption option : request.getCredentialOptions()) {
            if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType())
                    || accounts.length == 0) {
                continue;
            }
            GetGoogleIdOption googleOption =
                GetGoogleIdOption.createFrom(option.getCredentialRetrievalData());
            // Takes the first Google account without showing a picker; the real service lets the
            // user choose. The cancellation signal is never checked.
            String email = accounts[0].name;
            GoogleIdTokenCredential signedIn = new GoogleIdTokenCredential.Builder()
                .setId(email)
                .setIdToken(idToken(googleOption.getServerClientId(), email))
                .build();
            GetCredentialResponse response = new GetCredentialResponse(
                new Credential(signedIn.getType(), signedIn.getData()));
            executor.execute(() -> callback.onResult(response));
            return;
        }
        executor.execute(() -> callback.onError(new GetCredentialException(
            GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on the device")));
    }

    /** An unsigned JWT (header.payload. with an empty signature) for the server client id. */
    private static String idToken(String serverClientId, String email) {
        // Holds only aud and email, with no issuer, subject or expiry as Google's tokens carry.
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
            + base64Url("{\"aud\":" + JSONObject.quote(serverClientId)
                + ",\"email\":" + JSONObject.quote(email) + "}") + ".";
    }

    private static String base64Url(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
