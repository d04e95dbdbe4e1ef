// Stand-in for the futures library's scheduled future: a settable future completed by a scheduled task.
package executors;

import futures.SettableFutureBase;

public final class ScheduledDelegateFuture extends SettableFutureBase {
}
