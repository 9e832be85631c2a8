/*
 * Event wrapper carrying one String as its fixed payload.
 */
package com.le4.event;

public class MessageEvent {
    public final  String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
