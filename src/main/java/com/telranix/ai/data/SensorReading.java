/*
 * Immutable latest sample of one sensor. The values array is stored as given, not copied here.
 */
package com.telranix.ai.data;

public class SensorReading {
    public final String name;
    public final String type;
    public final float[] values;
    public final String unit;

    public SensorReading(String name, String type, float[] values, String unit) {
        this.name = name;
        this.type = type;
        this.values = values;
        this.unit = unit;
    }
}
