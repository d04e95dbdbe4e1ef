/*
 * Base for nodes in the send list; getPolledValue is what a poll returns.
 */
package app.channel;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public abstract class SendNode extends LockFreeLinkedListNode {
    public abstract Object getPolledValue();
}
