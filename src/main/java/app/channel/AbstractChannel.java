package app.channel;

import coroutines.SuspendedContinuation;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * Receiver that is itself a queue node; a cancelled receiver is removed from its list.
 */
public abstract class AbstractChannel extends LockFreeLinkedListNode {
    public final SuspendedContinuation context;

    public AbstractChannel(SuspendedContinuation context) {
        this.context = context;
    }

    public abstract Function1 createSendElement(Object element);
}
