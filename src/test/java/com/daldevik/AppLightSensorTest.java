/*
 * Adds a light sensor, then feeds readings through Robolectric's SensorManager. A reading reaches
 * getLastLux while listening; after stopListening a later reading is not delivered, and the last
 * value stays.
 */
package com.daldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** AppLightSensor keeps its instance for the JVM's life: surefire gives this class its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class AppLightSensorTest {
    @Test
    public void readingsReachLastLuxOnlyWhileListening() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ShadowSensorManager sensors =
            shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Added before the first AppLightSensor call, so that call finds the sensor.
        sensors.addSensor(light);

        assertTrue(AppLightSensor.isAvailable());
        AppLightSensor.startListening();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {120.5f}).build());
        // A zero delta works because the value passes through unchanged: 120.5f goes in and 120.5f
        // comes out.
        assertEquals(120.5f, AppLightSensor.getLastLux(), 0f);

        AppLightSensor.stopListening();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {15f}).build());
        // The 15 lux event found no listener, so the last value is still 120.5.
        assertEquals(120.5f, AppLightSensor.getLastLux(), 0f);
    }
}
