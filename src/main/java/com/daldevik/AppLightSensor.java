/*
 * Keeps the latest ambient light reading, in lux, so Unity can poll it without touching the
 * sensor. A lazily created singleton holds the SensorManager and the default light sensor.
 * startListening registers it as the listener, onSensorChanged copies each reading into lastLux,
 * and getLastLux returns that value. The listening flag makes repeated start or stop calls do
 * nothing.
 */
package com.daldevik;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.unity3d.player.UnityPlayer;

/**
 * Read-only reader for the device's TYPE_LIGHT sensor (ambient illuminance in
 * lux). Keeps the most recent reading for Unity to poll.
 */
public class AppLightSensor implements SensorEventListener {

    /**
     * Created on the first static call, which needs UnityPlayer.currentActivity to be set.
     */
    private static AppLightSensor instance;

    private final SensorManager sensorManager;
    private final Sensor lightSensor;

    /**
     * Volatile so that a read from another thread sees the value most recently written by the
     * sensor callback.
     */
    private static volatile float lastLux;

    private boolean listening = false;

    private AppLightSensor() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no sensor service or no light sensor; isAvailable then reports false
        // and startListening returns without registering.
        lightSensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
    }

    private static synchronized AppLightSensor getInstance() {
        if (instance == null) {
            instance = new AppLightSensor();
        }
        return instance;
    }

    public static boolean isAvailable() {
        return getInstance().lightSensor != null;
    }

    /** Returns the most recent reading, or 0 if no reading has arrived yet. */
    public static float getLastLux() {
        // stopListening does not reset this value, so after stopping it keeps returning the last
        // reading.
        return lastLux;
    }

    /**
     * Diagnostic info for TYPE_LIGHT: name/vendor/version/range/resolution/min delay/power.
     */
    public static String getSensorInfo() {
        Sensor s = getInstance().lightSensor;
        if (s == null)
            return "TYPE_LIGHT: none";
        return "TYPE_LIGHT name=" + s.getName()
            + " vendor=" + s.getVendor()
            + " version=" + s.getVersion()
            + " maxRange=" + s.getMaximumRange()
            + " resolution=" + s.getResolution()
            + " minDelayUs=" + s.getMinDelay()
            + " power=" + s.getPower();
    }

    /**
     * Register the light sensor listener.
     * Uses SENSOR_DELAY_UI.
     */
    public static synchronized void startListening() {
        AppLightSensor instance = getInstance();
        if (instance.lightSensor == null || instance.listening)
            return;
        instance.sensorManager.registerListener(instance, instance.lightSensor, SensorManager.SENSOR_DELAY_UI);
        instance.listening = true;
    }

    /** Unregister the light sensor listener. */
    public static synchronized void stopListening() {
        AppLightSensor instance = getInstance();
        if (!instance.listening)
            return;
        // Unregisters this listener from every sensor it was registered for.
        instance.sensorManager.unregisterListener(instance);
        instance.listening = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LIGHT)
            return;

        // For a light sensor, values[0] holds the illuminance in lux.
        if (event.values.length > 0) {
            lastLux = event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not needed for light sensor readings.
    }
}
