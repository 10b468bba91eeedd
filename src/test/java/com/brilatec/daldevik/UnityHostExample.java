/*
 * Plays Unity's part under Robolectric and prints what each plug-in call returns. It first
 * prepares the device: the in-memory keystore provider, an activity, a light sensor and a Google
 * account. Only then does it call the keychain, Google sign-in and the light sensor in turn. The
 * sign-in reply goes through UnityPlayer.UnitySendMessage, so it appears in the log rather than
 * through show.
 */
package com.brilatec.daldevik;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.brilatec.daldevik.auth.AppGoogleSignIn;
import com.brilatec.daldevik.auth.AppKeychain;
import com.brilatec.daldevik.stubs.AndroidKeyStoreProvider;
import com.daldevik.AppLightSensor;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.security.Security;

/**
 * The start: does Unity's part under Robolectric (the device's set-up and the calls that Unity's
 * C# makes) and prints what each plug-in call returns. Run it with
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void show(String call, Object result) {
        System.out.println(call + " = " + result);
    }

    @Test
    public void run() {
        // Sends android.util.Log output, including the Unity-tagged sign-in reply, to the console.
        ShadowLog.stream = System.out;
        // Must come before the first AppKeychain call: without it, set throws
        // IllegalStateException and stores nothing, as AppKeychainNoKeystoreTest shows.
        Security.addProvider(new AndroidKeyStoreProvider());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in classes take their activity from here, so this is set before any of them
        // runs.
        UnityPlayer.currentActivity = activity;
        ShadowSensorManager sensors =
            shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Added before any AppLightSensor call, as AppLightSensorTest does, so isAvailable reports
        // true and startListening has a sensor to register on.
        sensors.addSensor(light);
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.com", "com.google"));

        AppKeychain.set("session_token", "s3cr3t-token");
        AppKeychain.set("player_id", "player-42");
        // The quotes make an empty result visible: after the delete, session_token prints as ""
        // while player_id still prints "player-42".
        show("AppKeychain.get(\"session_token\")", '"' + AppKeychain.get("session_token") + '"');
        show("AppKeychain.get(\"player_id\")", '"' + AppKeychain.get("player_id") + '"');
        AppKeychain.delete("session_token");
        show("AppKeychain.get(\"session_token\")", '"' + AppKeychain.get("session_token") + '"');
        show("AppKeychain.get(\"player_id\")", '"' + AppKeychain.get("player_id") + '"');

        AppGoogleSignIn.signIn(activity, "1234-example.apps.googleusercontent.com", "AuthManager");
        // Runs the main-looper work that sign-in queued, so its reply is logged here, before
        // signOut.
        shadowOf(Looper.getMainLooper()).idle();
        AppGoogleSignIn.signOut(activity);

        show("AppLightSensor.isAvailable()", AppLightSensor.isAvailable());
        show("AppLightSensor.getSensorInfo()", AppLightSensor.getSensorInfo());
        AppLightSensor.startListening();
        // Each event's value becomes the last lux: 120.5 is printed first, then 340.0.
        for (float lux : new float[] {120.5f, 340f}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {lux}).build());
            show("AppLightSensor.getLastLux()", AppLightSensor.getLastLux());
        }
        AppLightSensor.stopListening();
        // Arrives after stopListening, so 15 is not recorded and 340.0 is printed again.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {15f}).build());
        show("after stopListening, AppLightSensor.getLastLux()", AppLightSensor.getLastLux());
    }
}
