/*
 * An event type with no fields; the class alone is the message.
 */
package events;

public class ActivityStopEvent {
}
