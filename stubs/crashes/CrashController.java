// Stand-in for the crash reporter's session controller: keeps the open session and its writers.
package crashes;

public final class CrashController {
    public volatile CrashHandler crashHandler;
    public final ReportingCoordinator reportingCoordinator = new ReportingCoordinator();
    /** Null until a session is opened. */
    public volatile String sessionId;

    public void openSession(String sessionId, boolean fromCrash) {
        this.sessionId = sessionId;
    }

    public String currentSessionId() {
        return sessionId;
    }
}
