// Stand-in for Kotlin's Unit: the single "no value" result.
package results;

public final class Done {
    public static final Done instance = new Done();

    private Done() {
    }
}
