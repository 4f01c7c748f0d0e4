/*
 * Wraps the device's default pressure sensor and passes a thinned stream of its readings to one
 * PressureDGListener. setListener must be called before start, since start and onSensorChanged
 * call the listener without a null check. start registers at normal delay and reports a missing
 * sensor through noSensorDGAlert, and stop unregisters.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MyDGPressureSensor implements SensorEventListener {
    /**
     * Counts readings since the last one passed on; stop does not reset it, so the count carries
     * over a restart.
     */
    int eventCount=0;
    private SensorManager sensorDGManager;
    private PressureDGListener pressureListener;
    private Sensor pressureDGSensor;


    public  MyDGPressureSensor(Context context) {
        sensorDGManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        pressureDGSensor = sensorDGManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    public void start() {
        if (pressureDGSensor ==null)
        {
            pressureListener.noSensorDGAlert();

        }
        sensorDGManager.registerListener(this, pressureDGSensor,SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorDGManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only every eleventh reading is passed on to the listener.
        eventCount++;
        if (eventCount>10) {
            float[] values = event.values;
            // For TYPE_PRESSURE, values[0] is the pressure the platform reports, in hPa.
            pressureListener.onNewDGPressure(values[0]);
            eventCount=0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // required method
    }


    /**
     * listen for updates to the pressure sensor.
     */
    public void setListener(PressureDGListener listener) {
        pressureListener = listener;
    }

    /**
     * listener interface for the pressure sensor values.
     */
    public interface PressureDGListener {
        void noSensorDGAlert();

        public void onNewDGPressure(float value);
    }
}
