/*
 * Shared sentinel values that channel methods return and compare by identity, such as offerSuccess
 * and offerFailed in offerInternal, plus one FailedResult used as an empty marker.
 */
package app.channel;

import markers.Marker;

public abstract class ChannelSymbols {
    public static final Marker offerSuccess;
    public static final Marker offerFailed;
    public static final Marker pollFailed;
    public static final Marker onCloseHandlerInvoked;
    public static final FailedResult emptyMarker;

    static {
        offerSuccess = new Marker(3, "OFFER_SUCCESS");
        offerFailed = new Marker(3, "OFFER_FAILED");
        pollFailed = new Marker(3, "POLL_FAILED");
        onCloseHandlerInvoked = new Marker(3, "ON_CLOSE_HANDLER_INVOKED");
        emptyMarker = new FailedResult();
    }
}
