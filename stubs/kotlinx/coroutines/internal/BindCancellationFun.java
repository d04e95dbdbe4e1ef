// Stand-in for kotlinx-coroutines' bound cancellation handler: on cancel, hands the element to the undelivered-element function.
package kotlinx.coroutines.internal;

import functions.UnaryFunction;

import results.Done;

public final class BindCancellationFun implements UnaryFunction {
    public final UnaryFunction onUndeliveredElement;
    public final Object element;
    public final Object context;

    public BindCancellationFun(UnaryFunction onUndeliveredElement, Object element, Object context) {
        this.onUndeliveredElement = onUndeliveredElement;
        this.element = element;
        this.context = context;
    }

    /** The cause is not passed on; only the element is. */
    @Override
    public Object invoke(Object cause) {
        onUndeliveredElement.invoke(element);
        return Done.instance;
    }
}
