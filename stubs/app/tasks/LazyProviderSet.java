// Stand-in for the dependency injector's lazy set: providers wait here until the set is built.
package app.tasks;

import java.util.LinkedHashSet;
import java.util.Set;

import providers.ValueProvider;

public final class LazyProviderSet {
    /** Null until the set is built. */
    public Set<Object> values;
    public final Set<ValueProvider> pendingProviders = new LinkedHashSet<>();
}
