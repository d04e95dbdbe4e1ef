// Stand-in for the dependency injector's deferred provider: a provider filled in later, once.
package app.tasks;

import providers.ProviderHandler;
import providers.ValueProvider;

public final class DeferredProvider {
    /** Placeholder delegate until a real provider is installed; it gives null. */
    public static final ValueProvider EMPTY = () -> null;

    public volatile ValueProvider delegate = EMPTY;
    public ProviderHandler pendingHandler;

    public DeferredProvider(ProviderHandler pendingHandler) {
        this.pendingHandler = pendingHandler;
    }
}
