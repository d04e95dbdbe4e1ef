// Stand-in for the crash reporter's event writer: records what it is given where a run can read it.
package crashes;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReportingCoordinator {
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Keeps one readable line per event and logs it. */
    public void persistEvent(Throwable event, Thread thread, String sessionId, String type,
            long timestampSeconds, boolean fatal) {
        String line = type + " session=" + sessionId + " thread=" + thread.getName()
                + " time=" + timestampSeconds + " " + event;
        events.add(line);
        Log.i("CrashReporting", line);
    }
}
