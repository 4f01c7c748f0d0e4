/*
 * Checks the barometer wrapper by itself, with no screen involved. A listener records each
 * pressure the wrapper passes on and counts its no-sensor alerts. With a pressure sensor
 * registered on the shadow sensor manager, readings sent to its listeners reach the wrapper; with
 * none registered, start raises the alert.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDGPressureSensorTest {

    /**
     * Filled by the listener in startSensor. JUnit makes a new instance for each test, so each
     * test starts with both empty.
     */
    private final List<Float> pressures = new ArrayList<>();
    private int noSensorAlerts;

    private MyDGPressureSensor startSensor() {
        MyDGPressureSensor sensor = new MyDGPressureSensor(RuntimeEnvironment.getApplication());
        sensor.setListener(new MyDGPressureSensor.PressureDGListener() {
            @Override
            public void noSensorDGAlert() {
                noSensorAlerts++;
            }

            @Override
            public void onNewDGPressure(float value) {
                pressures.add(value);
            }
        });
        sensor.start();
        return sensor;
    }

    @Test
    public void barometerPassesEveryEleventhReadingInHectopascals() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(barometer);
        startSensor();

        // Sends readings 1001 to 1022 in order. Only the 11th and the 22nd come through, as 1011
        // and 1022, with their values unchanged.
        for (int i = 1; i <= 22; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder(barometer, new float[]{1000f + i}).build();
            shadowOf(sensorManager).sendSensorEventToListeners(event);
        }

        assertEquals(0, noSensorAlerts);
        assertEquals(List.of(1011f, 1022f), pressures);
    }

    @Test
    public void deviceWithoutBarometerRaisesTheAlert() {
        // No sensor is added, so start finds no barometer, alerts exactly once and passes no
        // value.
        startSensor();
        assertEquals(1, noSensorAlerts);
        assertTrue(pressures.isEmpty());
    }
}
