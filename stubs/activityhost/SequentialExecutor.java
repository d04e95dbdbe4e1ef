// Stand-in for the activity library's serial executor: runs tasks one at a time on a delegate.
package activityhost;

import app.tasks.BackgroundTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SequentialExecutor implements Executor {
    public final Executor delegate;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /** The task handed to the delegate and not yet finished, or null. */
    public Runnable active;

    public SequentialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    /** Each task calls scheduleNext when it ends, so the next one starts only then. */
    @Override
    public synchronized void execute(Runnable r) {
        tasks.add(new BackgroundTask(this, 10, r));
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            delegate.execute(active);
        }
    }
}
