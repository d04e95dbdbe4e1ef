// Stand-in for the dependency injector's provider interface: hands out one value on request.
package providers;

public interface ValueProvider {
    Object get();
}
