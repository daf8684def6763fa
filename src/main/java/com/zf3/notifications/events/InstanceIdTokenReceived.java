package com.zf3.notifications.events;

/**
 * Posted on the event bus when the messaging token changes. The token is null when the sender
 * leaves subscribers to read it themselves.
 */
public class InstanceIdTokenReceived {
    public final String token;

    public InstanceIdTokenReceived() {
        this(null);
    }

    public InstanceIdTokenReceived(String token) {
        this.token = token;
    }
}
