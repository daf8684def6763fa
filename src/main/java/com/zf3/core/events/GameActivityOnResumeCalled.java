/*
 * An event type with no fields; the class alone is the message.
 */
package com.zf3.core.events;

public class GameActivityOnResumeCalled {
}
