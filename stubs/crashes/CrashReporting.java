// Stand-in for the crash reporter's entry point: one instance, which opens a session when created.
package crashes;

import app.tasks.BackgroundTask;

import java.util.UUID;

public final class CrashReporting {
    private static CrashReporting instance;

    public final ControllerTask core = new ControllerTask();

    private CrashReporting() {
        // Opened on the worker, the way the app's code does it
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        core.worker.execute(new BackgroundTask(core.controller, 5, sessionId));
    }

    public static synchronized CrashReporting getInstance() {
        if (instance == null) {
            instance = new CrashReporting();
        }
        return instance;
    }
}
