/*
 * With no light sensor on the device, AppLightSensor reports none: isAvailable is false,
 * getSensorInfo gives "TYPE_LIGHT: none", and startListening registers no listener.
 */
package com.daldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AppLightSensor keeps its instance for the JVM's life: surefire gives this class its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class AppLightSensorNoSensorTest {
    @Test
    public void withoutLightSensorNothingIsAvailableOrRegistered() {
        // No sensor is added, so Robolectric's SensorManager has no TYPE_LIGHT sensor when
        // AppLightSensor first looks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        assertFalse(AppLightSensor.isAvailable());
        assertEquals("TYPE_LIGHT: none", AppLightSensor.getSensorInfo());
        AppLightSensor.startListening();
        // An empty listener list proves startListening returned without registering anything.
        assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
            .getListeners().isEmpty());
    }
}
