// Stand-in for the crash reporter's report transport: the delivery context reports are sent with.
package reportqueue;

import com.google.android.datatransport.runtime.TransportContext;

public final class ReportTransport {
    public final TransportContext context;

    public ReportTransport(TransportContext context) {
        this.context = context;
    }
}
