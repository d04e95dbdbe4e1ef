package app.channel;

import coroutines.SuspendedContinuation;

import functions.UnaryFunction;

import kotlinx.coroutines.internal.BindCancellationFun;

/**
 * Channel whose send elements pair the given function with this channel's coroutine context.
 */
public final class SendElementFactory extends AbstractChannel {
    public final UnaryFunction channel;

    public SendElementFactory(SuspendedContinuation context, UnaryFunction channel) {
        super(context);
        this.channel = channel;
    }

    /**
     * The context is read on each call, so every element binds to the current coroutine context.
     */
    @Override // app.channel.AbstractChannel
    public final UnaryFunction createSendElement(Object element) {
        return new BindCancellationFun(channel, element, context.coroutineContext);
    }
}
