// Stand-in for the crash reporter's uncaught-exception handler: flags when a crash is being handled.
package crashes;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CrashHandler {
    public final AtomicBoolean handling = new AtomicBoolean();
}
