// Stand-in for the event transport's priority levels.
package events;

public enum DeliveryPriority {
    DEFAULT,
    HIGHEST
}
