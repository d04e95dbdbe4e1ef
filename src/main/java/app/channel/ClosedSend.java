/*
 * Send node marking a closed channel in the send list; an offer result and a poll both return the
 * node itself, so callers can read its cause.
 */
package app.channel;

import coroutines.CoroutineDebug;

import items.Item;

import markers.Marker;

public final class ClosedSend extends SendNode implements Send {
    public final Throwable cause;

    public ClosedSend(Throwable cause) {
        this.cause = cause;
    }

    @Override // app.channel.Send
    public final Object getOfferResult() {
        return this;
    }

    /**
     * Always yields the resume token, so resuming it succeeds at once and completeResumeSend has
     * nothing left to do.
     */
    @Override // app.channel.Send
    public final Marker tryResumeSend(Item element) {
        return CoroutineDebug.resumeToken;
    }

    @Override // app.channel.Send
    public final void completeResumeSend() {
    }

    @Override
    public final String toString() {
        return "Closed@" + CoroutineDebug.hexAddress(this) + "[" + this.cause + "]";
    }

    @Override // app.channel.SendNode
    public final Object getPolledValue() {
        return this;
    }
}
