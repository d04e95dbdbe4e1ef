// Stand-in for the futures library's completer: finishes one future, here with a failure.
package completers;

import futures.SettableFutureBase;

public final class FutureCompleter {
    public final SettableFutureBase future;

    public FutureCompleter(SettableFutureBase future) {
        this.future = future;
    }

    /** Stores the failure only while the future is unset; returns whether it did. */
    public boolean setException(Throwable t) {
        Failure failure = new Failure(t);
        if (SettableFutureBase.atomicHelper.casValue(future, null, failure)) {
            SettableFutureBase.complete(future);
            return true;
        }
        return false;
    }

    /** Value-slot wrapper marking an exceptional completion. */
    public static final class Failure {
        public final Throwable cause;

        public Failure(Throwable cause) {
            this.cause = cause;
        }
    }
}
