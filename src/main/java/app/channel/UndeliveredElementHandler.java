/*
 * Conditional add operation tied to a receiver node and a channel; prepare returns null, which
 * lets the pending add go ahead.
 */
package app.channel;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

import markers.Marker;

public final class UndeliveredElementHandler extends LockFreeLinkedListNode.CondAddOp {
    public final BufferedChannel channel;

    public UndeliveredElementHandler(AbstractChannel receiver, BufferedChannel channel) {
        super(receiver);
        this.channel = channel;
    }

    @Override
    public final Marker prepare(Object node) {
        LockFreeLinkedListNode affected = (LockFreeLinkedListNode) node;
        channel.getClass();
        return null;
    }
}
