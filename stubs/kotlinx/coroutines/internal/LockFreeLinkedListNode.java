// Stand-in for kotlinx-coroutines' list node: a doubly linked node, here guarded by one lock.
package kotlinx.coroutines.internal;

import markers.Marker;

public class LockFreeLinkedListNode {
    /** One lock for every list, so links are always changed together. */
    private static final Object LOCK = new Object();

    /** The next node, or a Removed wrapping it once this node is removed. */
    volatile Object next;
    volatile LockFreeLinkedListNode prev;

    /** A new node links to itself, so a plain node serves as a list head. */
    public LockFreeLinkedListNode() {
        this.next = this;
        this.prev = this;
    }

    public Object getNext() {
        return next;
    }

    public LockFreeLinkedListNode getPrevNode() {
        return prev;
    }

    /** Inserts node after this only while this is still followed by next. */
    public boolean addNext(LockFreeLinkedListNode node, LockFreeLinkedListNode next) {
        synchronized (LOCK) {
            if (this.next != next) {
                return false;
            }
            node.prev = this;
            node.next = next;
            next.prev = node;
            this.next = node;
            return true;
        }
    }

    /** Null once this call unlinks the node; if it was already removed, the node it pointed to. */
    public LockFreeLinkedListNode removeOrNext() {
        synchronized (LOCK) {
            Object n = next;
            if (n instanceof Removed) {
                return ((Removed) n).ref;
            }
            LockFreeLinkedListNode nextNode = (LockFreeLinkedListNode) n;
            LockFreeLinkedListNode prevNode = prev;
            prevNode.next = nextNode;
            nextNode.prev = prevNode;
            // Marked last, so a self-linked node (prevNode == this) still ends up marked
            next = new Removed(nextNode);
            return null;
        }
    }

    /** Links this node back to its nearest predecessor that is not removed. */
    public void helpRemovePrev() {
        synchronized (LOCK) {
            if (next instanceof Removed) {
                return;
            }
            LockFreeLinkedListNode p = prev;
            while (p.next instanceof Removed) {
                p = p.prev;
            }
            p.next = this;
            prev = p;
        }
    }

    public boolean remove() {
        return removeOrNext() == null;
    }

    /** An addition that runs only if prepare allows it. */
    public abstract static class CondAddOp {
        public final LockFreeLinkedListNode newNode;

        protected CondAddOp(LockFreeLinkedListNode newNode) {
            this.newNode = newNode;
        }

        public abstract Marker prepare(Object affected);
    }
}
