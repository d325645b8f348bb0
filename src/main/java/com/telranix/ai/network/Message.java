package com.telranix.ai.network;

/** A single chat turn in the Claude conversation. */
public class Message {
    // Cap on a single turn's content; longer content is truncated.
    private static final int MAX_CONTENT_CHARS = 8000;

    public final String role;     // "user" or "assistant"
    public final String content;

    public Message(String role, String content) {
        this.role = role;
        // Null content stays null; 9000 characters are cut to the first 8000.
        this.content = content != null && content.length() > MAX_CONTENT_CHARS
                ? content.substring(0, MAX_CONTENT_CHARS) : content;
    }
}
