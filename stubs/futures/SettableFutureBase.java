// Stand-in for the futures library's settable future: one value slot, set once by compare-and-set.
package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class SettableFutureBase {
    /** Stored in place of a null result, since null means "not completed". */
    public static final Object NULL_VALUE = new Object();
    public static final AtomicHelper atomicHelper = new AtomicHelper();

    /** Null until completed. */
    public volatile Object value;

    /** Wakes every thread waiting on the future. */
    public static void complete(SettableFutureBase future) {
        synchronized (future) {
            future.notifyAll();
        }
    }

    public static final class AtomicHelper {
        private static final AtomicReferenceFieldUpdater<SettableFutureBase, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(SettableFutureBase.class, Object.class, "value");

        public boolean casValue(SettableFutureBase future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }
}
