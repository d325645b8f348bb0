/*
 * Gson writes these final fields as the request body; SerializedName maps maxTokens to its
 * snake_case key, while model and messages keep their field names.
 */
package com.telranix.ai.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Body of POST v1/messages: {"model":..,"max_tokens":..,"messages":[..]}. */
public class ClaudeRequest {
    public final String model;
    @SerializedName("max_tokens")
    public final int maxTokens;
    public final List<Message> messages;

    public ClaudeRequest(String model, int maxTokens, List<Message> messages) {
        this.model = model;
        this.maxTokens = maxTokens;
        this.messages = messages;
    }
}
