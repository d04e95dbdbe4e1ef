/*
 * Channel that first tries the base offer and, when that fails, queues the element as a buffered
 * send node at the tail of the lock-free list rooted at head. pollNonClosed later takes the first
 * send node off that list and returns its value. ClosedSend nodes mark a closed channel, and both
 * methods hand them back instead of consuming them.
 */
package app.channel;

import kotlin.jvm.functions.Function1;

import items.Item;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Removed;

import markers.Marker;

public final class BufferedChannel extends BufferedChannelBase {
    public BufferedChannel(Function1 onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override // app.channel.BufferedChannelBase
    public final Object offerInternal(Item element) {
        Object result;
        // Returns offerSuccess once the element is delivered or buffered, or a ClosedSend; any
        // other base result throws IllegalStateException.
        while (true) {
            result = super.offerInternal(element);
            Marker success = ChannelSymbols.offerSuccess;
            if (result == success) {
                return success;
            }
            if (result != ChannelSymbols.offerFailed) {
                break;
            }
            // Append the element as a buffered node unless a sender already waits at the tail
            LockFreeLinkedListNode head = this.head;
            SendBuffered sendBuffered = new SendBuffered(element);
            Send send;
            // addNext links only while head is still prev's successor, so a concurrent append
            // makes it fail and the loop rereads the tail.
            while (true) {
                LockFreeLinkedListNode prev = head.getPrevNode();
                if (prev instanceof Send) {
                    send = (Send) prev;
                    break;
                }
                if (prev.addNext(sendBuffered, head)) {
                    send = null;
                    break;
                }
            }
            // A live sender already at the tail means the outer loop retries the base offer
            // instead of buffering behind it.
            if (send == null) {
                return success;
            }
            if (send instanceof ClosedSend) {
                return send;
            }
        }
        if (!(result instanceof ClosedSend)) {
            throw new IllegalStateException("Invalid offerInternal result " + result);
        }
        return result;
    }

    /**
     * Returns the removed node's polled value, a still-linked ClosedSend itself, or pollFailed
     * when the list is empty or begins with a non-send node.
     */
    public Object pollNonClosed() {
        LockFreeLinkedListNode head = this.head;
        LockFreeLinkedListNode first;
        // Removes the first send node; a closed node that is still linked is only peeked
        while (true) {
            first = (LockFreeLinkedListNode) head.getNext();
            if (first == head || !(first instanceof SendNode)) {
                first = null;
                break;
            }
            if (first instanceof ClosedSend && !(first.getNext() instanceof Removed)) {
                break;
            }
            // A null result means this call unlinked the node; otherwise another thread is
            // removing it, so its removal is finished before retrying.
            LockFreeLinkedListNode next = first.removeOrNext();
            if (next == null) {
                break;
            }
            next.helpRemovePrev();
        }
        SendNode sendNode = (SendNode) first;
        if (sendNode == null) {
            return ChannelSymbols.pollFailed;
        }
        return sendNode.getPolledValue();
    }
}
