/*
 * A bound function reference whose invoke passes a Boolean to introBars on the MainActivity
 * receiver and returns Unit.
 */
package app.web;

import asia.paywise.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;

public final class MainActivityToggleLambda extends FunctionReference implements Function1 {
    @Override
    public final Object invoke(Object value) {
        ((MainActivity) this.receiver).introBars((Boolean) value);
        return Unit.INSTANCE;
    }

    public MainActivityToggleLambda(int arity, Class owner, Object receiver, String name, String signature) {
        // The superclass takes the receiver before the owner, so the two swap places here, and the
        // flags argument is fixed at 0.
        super(arity, receiver, owner, name, signature, 0);
    }
}
