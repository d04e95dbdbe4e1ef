// Stand-in for the event transport's delivery context: which backend, at which priority.
package transport;

import events.DeliveryPriority;

public final class DeliveryContext {
    public final String backend;
    public final DeliveryPriority priority;

    public DeliveryContext(String backend, DeliveryPriority priority) {
        this.backend = backend;
        this.priority = priority;
    }

    /** Same backend, new priority; this context is left unchanged. */
    public DeliveryContext withPriority(DeliveryPriority p) {
        return new DeliveryContext(backend, p);
    }
}
