// Stand-in for kotlinx-coroutines' debug helpers: the resume token and identity hex addresses.
package coroutines;

import markers.Marker;

public final class CoroutineDebug {
    public static final Marker resumeToken = new Marker(3, "RESUME_TOKEN");

    public static String hexAddress(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }
}
