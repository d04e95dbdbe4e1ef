// Stand-in for the crash reporter's report transport: the delivery context reports are sent with.
package reportqueue;

import transport.DeliveryContext;

public final class ReportTransport {
    public final DeliveryContext context;

    public ReportTransport(DeliveryContext context) {
        this.context = context;
    }
}
