/*
 * An event type with no fields; only its class tells subscribers anything.
 */
package events;

public class ActivityStartEvent {
}
