/*
 * Checks AppKeychain with the in-memory keystore provider installed. Values round-trip, and the
 * ami_secure_storage preferences hold neither key names nor values in readable form. A missing,
 * deleted or null-keyed entry reads as "", and storing null reads back as "".
 */
package com.brilatec.daldevik.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.brilatec.daldevik.stubs.AndroidKeyStoreProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppKeychainTest {
    @Before
    public void setUp() {
        // Security.addProvider returns -1 and changes nothing when a provider of that name is
        // already installed, so running this before every test is harmless.
        Security.addProvider(new AndroidKeyStoreProvider());
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void storesKeysEncryptedAndDeletesOne() {
        AppKeychain.set("session_token", "s3cr3t-token");
        AppKeychain.set("player_id", "player-42");
        assertEquals("s3cr3t-token", AppKeychain.get("session_token"));
        assertEquals("player-42", AppKeychain.get("player_id"));

        Map<String, ?> stored = UnityPlayer.currentActivity
            .getSharedPreferences("ami_secure_storage", Context.MODE_PRIVATE).getAll();
        // Two entries plus two keysets give four; a further entry or a stored plain key would
        // change the count.
        assertEquals(2 + 2, stored.size()); // the two entries and Tink's two keysets
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            String text = entry.getKey() + "=" + entry.getValue();
            for (String plain : new String[] {"session_token", "s3cr3t-token", "player_id", "player-42"}) {
                // Fails if any stored key or value contains a plain name or value, e.g. a
                // preference key literally named session_token.
                assertFalse(text, text.contains(plain));
            }
        }

        AppKeychain.delete("session_token");
        // A deleted entry reads as the empty string, not null, while the other entry survives.
        assertEquals("", AppKeychain.get("session_token"));
        assertEquals("player-42", AppKeychain.get("player_id"));
    }

    @Test
    public void nullKeysAreIgnoredAndNullValuesStoredEmpty() {
        AppKeychain.set("nickname", "ace");
        AppKeychain.set(null, "ignored");
        AppKeychain.delete(null);
        // A null key is ignored by set and delete, and get answers "" rather than throwing.
        assertEquals("", AppKeychain.get(null));
        assertEquals("ace", AppKeychain.get("nickname"));

        // Storing null overwrites "ace", and the entry then reads back as "".
        AppKeychain.set("nickname", null);
        assertEquals("", AppKeychain.get("nickname"));
    }
}
