package app.channel;

import coroutines.SuspendedContinuation;

import functions.UnaryFunction;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Removed;

/**
 * Channel that is itself a queue node; once removed from its list it is closed for send.
 */
public abstract class AbstractChannel extends LockFreeLinkedListNode {
    public final SuspendedContinuation context;

    public AbstractChannel(SuspendedContinuation context) {
        this.context = context;
    }

    public abstract UnaryFunction createSendElement(Object element);

    public boolean isClosedForSend() {
        return getNext() instanceof Removed;
    }
}
