// Stand-in for the crash reporter's core: the controller plus the one worker thread it runs on.
package crashes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ControllerTask {
    public final CrashController controller = new CrashController();
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
}
