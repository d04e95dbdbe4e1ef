/*
 * Cancellation handler that calls remove on a waiting receiver when its coroutine is cancelled.
 */
package app.channel;

import coroutines.Cancellable;

import kotlin.Unit;

public final class RemoveReceiveOnCancel extends Cancellable {
    public final BufferedChannel channel;
    public final AbstractChannel receiver;

    public RemoveReceiveOnCancel(AbstractChannel receiver, BufferedChannel channel) {
        this.channel = channel;
        this.receiver = receiver;
    }

    @Override // coroutines.Cancellable
    public final void onCancel(Throwable cause) {
        if (receiver.remove()) {
            channel.getClass();
        }
    }

    /**
     * Function1 entry point: the argument is cast to the cancellation cause, and Unit is returned
     * as a Kotlin lambda requires.
     */
    @Override
    public final Object invoke(Object obj) {
        onCancel((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public final String toString() {
        return "RemoveReceiveOnCancel[" + receiver + "]";
    }
}
