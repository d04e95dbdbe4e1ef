/*
 * Builds, for each element, a callback that binds onUndeliveredElement to that element and to the
 * coroutine context of the stored continuation. One handler, fixed at construction, is shared by
 * every callback it creates.
 */
package app.channel;

import coroutines.SuspendedContinuation;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.BindCancellationFun;

public final class SendElementFactory extends AbstractChannel {
    public final Function1 onUndeliveredElement;

    public SendElementFactory(SuspendedContinuation context, Function1 onUndeliveredElement) {
        super(context);
        this.onUndeliveredElement = onUndeliveredElement;
    }

    @Override // app.channel.AbstractChannel
    public final Function1 createSendElement(Object element) {
        return new BindCancellationFun(onUndeliveredElement, element, context.coroutineContext);
    }
}
