// Stand-in for kotlinx-coroutines' bound cancellation handler: on cancel, hands the element to the undelivered-element function.
package kotlinx.coroutines.internal;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class BindCancellationFun implements Function1 {
    public final Function1 onUndeliveredElement;
    public final Object element;
    public final Object context;

    public BindCancellationFun(Function1 onUndeliveredElement, Object element, Object context) {
        this.onUndeliveredElement = onUndeliveredElement;
        this.element = element;
        this.context = context;
    }

    /** The cause is not passed on; only the element is. */
    @Override
    public Object invoke(Object cause) {
        onUndeliveredElement.invoke(element);
        return Unit.INSTANCE;
    }
}
