package app.web;

import asia.paywise.app.MainActivity;

public final class MainActivityToggleLambda extends N1.g implements M1.l_2 {
    @Override
    public final Object k(Object value) {
        // A null value would throw here when unboxed.
        boolean p1 = (Boolean) value;
        MainActivity a = (MainActivity) this.b;
        a.applySystemBarStyle(p1);
        return C1.h_2.c;
    }

    public MainActivityToggleLambda(int arity, Class owner, Object receiver, String name, String signature) {
        super(arity, owner, receiver, name, signature);
    }
}
