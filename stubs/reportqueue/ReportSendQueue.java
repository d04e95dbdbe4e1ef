// Stand-in for the crash reporter's send queue: pending reports go out through its transport.
package reportqueue;

public final class ReportSendQueue {
    public final ReportTransport transport;

    public ReportSendQueue(ReportTransport transport) {
        this.transport = transport;
    }
}
