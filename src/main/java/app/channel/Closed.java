/*
 * Failure result holding the cause a channel was closed with.
 */
package app.channel;

import java.util.Objects;

public final class Closed extends FailedResult {
    public final Throwable cause;

    public Closed(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Two values are equal when both causes are equal or both null; hashCode agrees by using the
     * cause's hash, or 0 for none.
     */
    @Override
    public final boolean equals(Object other) {
        return (other instanceof Closed) && Objects.equals(this.cause, ((Closed) other).cause);
    }

    @Override
    public final int hashCode() {
        Throwable th = this.cause;
        if (th != null) {
            return th.hashCode();
        }
        return 0;
    }

    @Override
    public final String toString() {
        return "Closed(" + this.cause + ")";
    }
}
