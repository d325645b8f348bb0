package com.telranix.ai.network;

/** One block of a Messages API reply; only "text" blocks carry {@link #text}. */
public class ContentBlock {
    public String type;
    public String text;
}
