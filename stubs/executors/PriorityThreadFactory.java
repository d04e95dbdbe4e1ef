// Stand-in for the crash reporter's thread factory: new threads take a priority and StrictMode policy.
package executors;

import android.os.StrictMode;

import app.tasks.BackgroundTask;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public PriorityThreadFactory(int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    /** The task applies priority and policy on the new thread itself before running r. */
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(new BackgroundTask(this, 2, r));
    }
}
