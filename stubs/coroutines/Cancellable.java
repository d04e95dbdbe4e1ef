// Stand-in for kotlinx-coroutines' cancel handler: a function called with the cancellation cause.
package coroutines;

import functions.UnaryFunction;

public abstract class Cancellable implements UnaryFunction {
    public abstract void onCancel(Throwable cause);
}
