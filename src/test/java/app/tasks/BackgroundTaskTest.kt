/*
 * Drives the kind-numbered BackgroundTask of this package with a target and an argument, one kind
 * per run, and checks the effect through the target, a Task, a shadow or the log. The run helper
 * builds and runs a task in one call; outcome reads a Task's success value after idling the main
 * looper, and failure reads its private exception field by reflection. The last test runs
 * UpdateTask directly under changed calling UIDs, and BackRecordingActivity records back callbacks
 * through its own dispatcher.
 */
package app.tasks

import activityhost.HostActivity
import activityhost.SequentialExecutor
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Typeface
import android.os.*
import android.view.View
import android.widget.FrameLayout
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import app.web.UpdateTask
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import completers.FutureCompleter
import executors.PriorityThreadFactory
import executors.ScheduledDelegateFuture
import futures.SettableFutureBase
import listeners.Listener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import providers.ValueProvider
import reportqueue.*
import taskcompletion.Task
import taskcompletion.TaskSource
import transport.*
import ui.ValueHolder
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskTest {
    /**
     * A fresh task per call, so each run uses only the arguments given.
     */
    private fun run(target: Any?, kind: Int, arg: Any?) = BackgroundTask(target, kind, arg).run()

    private fun outcome(task: Task): Any? {
        // The sentinel "none" tells a task that never succeeded from one that succeeded with null.
        var got: Any? = "none"
        task.addOnSuccessListener { got = it }
        // Idling the main looper lets a listener queued there run before got is read.
        shadowOf(Looper.getMainLooper()).idle()
        return got
    }

    private fun failure(task: Task) =
        Task::class.java.getDeclaredField("exception").apply { isAccessible = true }.get(task)

    @Test
    fun providerHandOffOnceThenSetQueuesOrAdds() {
        val handed = mutableListOf<Any>()
        val deferred = DeferredProvider { handed += it }
        val first = ValueProvider { "v" }
        run(deferred, 0, first)
        // A second hand-off to the same provider throws IllegalStateException, and handed keeps
        // only the first.
        assertThrows(IllegalStateException::class.java) { run(deferred, 0, ValueProvider { "w" }) }
        assertEquals(listOf(first), handed)

        val set = LazyProviderSet()
        val p = ValueProvider { "x" }
        // Before values is set, kind 1 only queues the provider in pendingProviders; once values
        // exists, the same call adds the provider's value "x" instead.
        run(set, 1, p)
        assertEquals(setOf(p), set.pendingProviders)
        set.values = mutableSetOf()
        run(set, 1, p)
        assertEquals(setOf<Any>("x"), set.values)
    }

    @Test
    fun factoryThreadTakesPriorityAndPolicy() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build()
        var seen = ""
        // The thread reports its own priority and StrictMode policy, so the factory has to apply
        // both inside the new thread, not on the caller.
        val t = PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, policy).newThread {
            seen = "${Process.getThreadPriority(Process.myTid())} ${StrictMode.getThreadPolicy()}"
        }
        // join makes the write to seen visible to the test thread.
        t.start(); t.join()
        assertEquals("${Process.THREAD_PRIORITY_BACKGROUND} $policy", seen)
    }

    @Test
    fun futureCompletion() {
        val future = ScheduledDelegateFuture()
        run(Callable { null }, 3, FutureCompleter(future))
        // A null result is stored as NULL_VALUE, and the later "late" result leaves it unchanged,
        // so the first completion stays.
        assertSame(SettableFutureBase.NULL_VALUE, future.value)
        run(Callable { "late" }, 3, FutureCompleter(future))
        assertSame(SettableFutureBase.NULL_VALUE, future.value)

        val failed = ScheduledDelegateFuture()
        val e = IOException()
        run(Callable { throw e }, 3, FutureCompleter(failed))
        // A thrown exception is stored wrapped in FutureCompleter.Failure with the same cause.
        assertSame(e, (failed.value as FutureCompleter.Failure).cause)
    }

    @Test
    fun profileWrittenFiveToSixSecondsLater() {
        run(null, 4, RuntimeEnvironment.getApplication())
        // Nothing is logged after 4999 ms; one more second passes the delay, so the profile is
        // written after 5 s and by 6 s.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS)
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty())
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertFalse(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty())
    }

    @Test
    fun reportsForcedOutAndLatchAlwaysReleased() {
        val latch = CountDownLatch(2)
        // A crash report is uploaded at HIGHEST priority even though the context asks for DEFAULT.
        run(ReportSendQueue(ReportTransport(TransportContext.builder().setBackendName("crash").setPriority(Priority.DEFAULT).build())), 8, latch)
        assertTrue(DeliveryRuntime.getInstance().uploader.uploads.contains("crash/HIGHEST/1"))
        // A transport with no context still counts the latch down, so the two runs take it from 2
        // to 0.
        run(ReportSendQueue(ReportTransport(null)), 8, latch)
        assertEquals(0, latch.count)
    }

    @Test
    fun backDispatcherObservesLifecycle() {
        val activity = Robolectric.buildActivity(BackRecordingActivity::class.java).get()
        val dispatcher = OnBackPressedDispatcher()
        // The callback added before ON_CREATE reaches the activity's dispatcher only once the
        // lifecycle reaches created, which the registration count checks.
        run(activity, 9, dispatcher)
        dispatcher.addCallback(object : OnBackPressedCallback(true) { override fun handleOnBackPressed() {} })
        assertTrue(activity.registered.isEmpty())
        activity.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        assertEquals(1, activity.registered.size)
    }

    @Test
    fun sequentialExecutorMovesOnEvenAfterFailure() {
        val handed = mutableListOf<Runnable>()
        val executor = SequentialExecutor { handed += it }
        var ran = false
        executor.execute { throw IllegalStateException() }
        executor.execute { ran = true }
        // The first task's exception reaches whoever runs its wrapper, yet the second wrapper
        // still runs its task, so one failure does not stall the queue.
        assertThrows(IllegalStateException::class.java) { handed[0].run() }
        handed[1].run()
        assertTrue(ran)
    }

    @Test
    fun jobFinishedHandOnsAndTaskCompletion() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        // Kind 11 marks the job finished without asking for a reschedule.
        run(service, 11, null)
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)

        var typeface: Typeface? = null
        run(fonts.TypefaceCallback { typeface = it }, 12, Typeface.DEFAULT)
        assertSame(Typeface.DEFAULT, typeface)
        val intent = Intent("x")
        var handled: Intent? = null
        run(messaging.IntentHandler { handled = it }, 13, intent)
        assertSame(intent, handled)

        val token = TaskSource()
        run(FirebaseMessaging.getInstance(), 14, token)
        // Kind 14 completes the source with what blockingGetResult returns for the same instance.
        assertEquals(FirebaseMessaging.getInstance().blockingGetResult(), outcome(token.task))
        val supplied = TaskSource()
        run(messaging.ResultSupplier { "r" }, 15, supplied)
        assertEquals("r", outcome(supplied.task))
        val failed = TaskSource()
        val e = IOException()
        run(messaging.ResultSupplier { throw e }, 15, failed)
        assertSame(e, failure(failed.task))
        // A failed source keeps the thrown exception and never calls success listeners, so outcome
        // stays "none".
        assertEquals("none", outcome(failed.task))
    }

    @Test
    fun otherKindBringsViewToFrontAndNotifies() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val view = View(parent.context)
        parent.addView(view)
        // A second child sits on top, so bringing view to the front has to move it from index 0 to
        // 1.
        parent.addView(View(parent.context))
        val holder = ValueHolder(layouts.ViewOwner { view })
        var shown: ValueHolder? = null
        // Listener.current is a static hook, reset right after the run so it does not reach other
        // tests.
        Listener.current = object : Listener() {
            override fun onShown(h: ValueHolder) { shown = h }
        }
        run(holder, 16, null)
        Listener.current = null
        assertSame(view, parent.getChildAt(1))
        assertSame(holder, shown)
    }

    @Test
    fun notificationDelegateOnlyUnderOwnUid() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(NotificationManager::class.java)
        val prefs = util.Utils.getPreferences(app)
        // Under a UID other than the app's own, the task completes with null and leaves the
        // delegate and the preference untouched.
        ShadowBinder.setCallingUid(app.applicationInfo.uid + 1)
        val other = TaskSource()
        UpdateTask(app, true, other).run()
        assertNull(outcome(other.task))
        assertNull(nm.notificationDelegate)
        assertFalse(prefs.contains("proxy_notification_initialized"))

        // Under the app's own UID the delegate is set and the preference records it; a later run
        // with false clears the delegate.
        ShadowBinder.setCallingUid(app.applicationInfo.uid)
        val set = TaskSource()
        UpdateTask(app, true, set).run()
        assertNull(outcome(set.task))
        assertEquals("com.google.android.gms", nm.notificationDelegate)
        assertTrue(prefs.getBoolean("proxy_notification_initialized", false))
        UpdateTask(app, false, TaskSource()).run()
        assertNull(nm.notificationDelegate)
    }
}

/**
 * Keeps registered callbacks in a list through its own OnBackInvokedDispatcher, so a test can
 * count registrations.
 */
class BackRecordingActivity : HostActivity() {
    val registered = mutableListOf<OnBackInvokedCallback>()

    override fun getOnBackInvokedDispatcher() = object : OnBackInvokedDispatcher {
        override fun registerOnBackInvokedCallback(priority: Int, callback: OnBackInvokedCallback) { registered += callback }
        override fun unregisterOnBackInvokedCallback(callback: OnBackInvokedCallback) { registered -= callback }
    }
}
