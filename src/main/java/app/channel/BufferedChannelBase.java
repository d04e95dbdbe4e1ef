package app.channel;

import kotlin.jvm.functions.Function1;

import items.Item;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * Channel base holding the send queue; head is a self-linked node, so an empty queue points back
 * to it.
 */
public abstract class BufferedChannelBase {
    public final Function1 onUndeliveredElement;
    public final LockFreeLinkedListNode head = new LockFreeLinkedListNode();

    public BufferedChannelBase(Function1 onUndeliveredElement) {
        this.onUndeliveredElement = onUndeliveredElement;
    }

    /**
     * No receivers are ever queued here, so an offer either meets the ClosedSend at the tail or
     * fails.
     */
    public Object offerInternal(Item element) {
        LockFreeLinkedListNode tail = head.getPrevNode();
        if (tail instanceof ClosedSend) {
            return tail;
        }
        return ChannelSymbols.offerFailed;
    }

    /**
     * The first node if it is a Send, else null. A ClosedSend stays linked; any other Send is
     * removed first.
     */
    public Send takeFirstSend() {
        // A failed remove means another thread took the node, so the head is read again.
        while (true) {
            LockFreeLinkedListNode first = (LockFreeLinkedListNode) head.getNext();
            if (first == head || !(first instanceof Send)) {
                return null;
            }
            if (first instanceof ClosedSend || first.remove()) {
                return (Send) first;
            }
        }
    }
}
