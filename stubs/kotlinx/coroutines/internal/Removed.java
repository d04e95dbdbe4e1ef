// Stand-in for kotlinx-coroutines' removed-node marker: wraps the next node of a removed node.
package kotlinx.coroutines.internal;

public final class Removed {
    public final LockFreeLinkedListNode ref;

    public Removed(LockFreeLinkedListNode ref) {
        this.ref = ref;
    }
}
