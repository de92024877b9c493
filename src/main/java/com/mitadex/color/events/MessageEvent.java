/*
 * Event object carrying one message string, set at construction.
 */
package com.mitadex.color.events;

public class MessageEvent {
    private String message;
    public MessageEvent(String str) {
        this.message = str;
    }

    public String getMessage() {
        return message;
    }
}
