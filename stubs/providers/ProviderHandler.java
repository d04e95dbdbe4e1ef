// Stand-in for the dependency injector's deferred handler: receives a provider once it arrives.
package providers;

public interface ProviderHandler {
    void handle(ValueProvider provider);
}
