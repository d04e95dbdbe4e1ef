// Stand-in for the activity library's back-press dispatcher: holds the platform back dispatcher once known.
package androidx.activity;

public final class BackDispatcher {
    /** The platform OnBackInvokedDispatcher, or null until the activity is created. */
    public Object invoker;
}
