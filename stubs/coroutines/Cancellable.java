// Stand-in for kotlinx-coroutines' cancel handler: a function called with the cancellation cause.
package coroutines;

import kotlin.jvm.functions.Function1;

public abstract class Cancellable implements Function1 {
    public abstract void onCancel(Throwable cause);
}
