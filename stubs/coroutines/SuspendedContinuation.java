// Stand-in for kotlinx-coroutines' continuation: only its coroutine context is read.
package coroutines;

public final class SuspendedContinuation {
    public final Object coroutineContext;

    public SuspendedContinuation(Object coroutineContext) {
        this.coroutineContext = coroutineContext;
    }
}
