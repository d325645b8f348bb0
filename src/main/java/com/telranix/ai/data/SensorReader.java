/*
 * Registers itself for every sensor on the device when start is called and keeps only the latest
 * sample from each sensor. The samples are stored in an insertion-ordered map keyed by sensor
 * name. Each event overwrites that sensor's entry with a copied value array plus a type label and
 * a unit derived from the sensor type. getReadings returns a snapshot list of whatever has arrived
 * so far, and stop detaches the listener from all sensors at once.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SensorReader implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * Keyed by sensor name, so two sensors that share a name end up as one entry. Re-putting a key
     * keeps its first-arrival position in the map.
     */
    private final Map<String, SensorReading> readings = new LinkedHashMap<>();

    public SensorReader(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            try {
                // Each registration is wrapped on its own, so a failure on one sensor does not
                // stop the others from being registered.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            } catch (Throwable ignored) {
            }
        }
    }

    public void stop() {
        try {
            // Removes this listener from every sensor it was registered for, in a single call.
            sensorManager.unregisterListener(this);
        } catch (Throwable ignored) {
        }
    }

    @Override public void onSensorChanged(SensorEvent event) {
        // The platform may reuse an event's values array, so the values are copied before being
        // kept.
        float[] copy = new float[event.values.length];
        System.arraycopy(event.values, 0, copy, 0, event.values.length);
        readings.put(event.sensor.getName(), new SensorReading(
                event.sensor.getName(), getSensorTypeName(event.sensor.getType()),
                copy, getSensorUnit(event.sensor.getType())
        ));
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Returns a new list each time, so callers cannot change the map through it.
     */
    public List<SensorReading> getReadings() { return new ArrayList<>(readings.values()); }
    /**
     * Counts every sensor on the device. This can exceed getReadings().size(), because only
     * sensors that have reported at least once appear there.
     */
    public int getTotalSensorCount() { return sensorManager.getSensorList(Sensor.TYPE_ALL).size(); }

    /** The default sensor of a type, else the first one listed for it; null when there is none. */
    public static Sensor findSensor(SensorManager sm, int type) {
        Sensor s = sm.getDefaultSensor(type);
        if (s != null) return s;
        List<Sensor> list = sm.getSensorList(type);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private String getSensorTypeName(int type) {
        switch (type) {
            // Unlisted types become "Type N".
            case Sensor.TYPE_ACCELEROMETER: return "Accelerometer";
            case Sensor.TYPE_MAGNETIC_FIELD: return "Magnetometer";
            case Sensor.TYPE_GYROSCOPE: return "Gyroscope";
            case Sensor.TYPE_LIGHT: return "Light";
            case Sensor.TYPE_PRESSURE: return "Barometer";
            case Sensor.TYPE_PROXIMITY: return "Proximity";
            case Sensor.TYPE_GRAVITY: return "Gravity";
            case Sensor.TYPE_LINEAR_ACCELERATION: return "Linear Accel";
            case Sensor.TYPE_ROTATION_VECTOR: return "Rotation";
            case Sensor.TYPE_RELATIVE_HUMIDITY: return "Humidity";
            case Sensor.TYPE_AMBIENT_TEMPERATURE: return "Temperature";
            case Sensor.TYPE_GAME_ROTATION_VECTOR: return "Game Rotation";
            case Sensor.TYPE_SIGNIFICANT_MOTION: return "Sig. Motion";
            case Sensor.TYPE_STEP_DETECTOR: return "Step Detector";
            case Sensor.TYPE_STEP_COUNTER: return "Step Counter";
            default: return "Type " + type;
        }
    }

    private String getSensorUnit(int type) {
        // Types that are not listed here, such as the rotation vectors and the step detector, get
        // an empty unit string.
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER: case Sensor.TYPE_GRAVITY: case Sensor.TYPE_LINEAR_ACCELERATION: return "m/s²";
            case Sensor.TYPE_MAGNETIC_FIELD: return "µT";
            case Sensor.TYPE_GYROSCOPE: return "rad/s";
            case Sensor.TYPE_LIGHT: return "lux";
            case Sensor.TYPE_PRESSURE: return "hPa";
            case Sensor.TYPE_PROXIMITY: return "cm";
            case Sensor.TYPE_RELATIVE_HUMIDITY: return "%";
            case Sensor.TYPE_AMBIENT_TEMPERATURE: return "°C";
            case Sensor.TYPE_STEP_COUNTER: return "steps";
            default: return "";
        }
    }
}
