package com.telranix.ai.network;

import java.util.List;

/**
 * A Messages API reply. On an HTTP error only {@link #error} is set, from the body
 * {"type":"error","error":{"type":..,"message":..}}.
 */
public class ClaudeResponse {
    public List<ContentBlock> content;
    public ApiError error;
    /** Server time from the HTTP Date header; 0 when absent. Not part of the JSON. */
    public transient long serverEpochMs;

    public static class ApiError {
        public String type;
        public String message;
    }
}
