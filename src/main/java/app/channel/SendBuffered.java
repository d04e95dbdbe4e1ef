/*
 * List node holding an element that offerInternal buffered; pollNonClosed returns that element as
 * the polled value.
 */
package app.channel;

import coroutines.CoroutineDebug;

import items.Item;

public final class SendBuffered extends SendNode {
    public final Item element;

    public SendBuffered(Item element) {
        this.element = element;
    }

    @Override
    public final String toString() {
        return "SendBuffered@" + CoroutineDebug.hexAddress(this) + "(" + element + ")";
    }

    @Override // app.channel.SendNode
    public final Object getPolledValue() {
        return element;
    }
}
