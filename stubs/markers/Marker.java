// Stand-in for kotlinx-coroutines' symbol: a named sentinel compared by identity.
package markers;

public final class Marker {
    public final int kind;
    public final String symbol;

    public Marker(int kind, String symbol) {
        this.kind = kind;
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
