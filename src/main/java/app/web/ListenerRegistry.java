package app.web;

import androidx.fragment.app.E_2;

import asia.paywise.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public boolean enabled;
    public Object target;
    public N1.g continuation;
    public int type;

    public ListenerRegistry(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The activity form starts enabled with type 0; the fragment form starts disabled with type 1.
     */
    public ListenerRegistry(MainActivity activity) {
        this(true);
        type = 0;
        target = activity;
    }

    public ListenerRegistry(E_2 fragment) {
        this(false);
        type = 1;
        target = fragment;
    }
}
