package app.channel;

import coroutines.SuspendedContinuation;

import functions.UnaryFunction;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * Receiver that is itself a queue node; a cancelled receiver is removed from its list.
 */
public abstract class AbstractChannel extends LockFreeLinkedListNode {
    public final SuspendedContinuation context;

    public AbstractChannel(SuspendedContinuation context) {
        this.context = context;
    }

    public abstract UnaryFunction createSendElement(Object element);
}
