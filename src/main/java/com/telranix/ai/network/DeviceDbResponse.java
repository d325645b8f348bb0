package com.telranix.ai.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Device spec database answer:
 * {"matched":true,"confidence":0.9,"device":{"specs":{..},"uncertain":{..},"sample_size":12,
 * "spec_url":".."},"field_guide":{"verifiable":[..]}}. Field keys are DeviceSignals' codes.
 */
public class DeviceDbResponse {
    public boolean matched;
    public double confidence;
    public Device device;
    @SerializedName("field_guide")
    public FieldGuide fieldGuide;

    public static class Device {
        public Map<String, String> specs;
        public Map<String, List<String>> uncertain;
        @SerializedName("sample_size")
        public int sampleSize;
        @SerializedName("spec_url")
        public String specUrl;
    }

    public static class FieldGuide {
        public List<String> verifiable;
    }
}
