/*
 * Packs many unrelated small jobs into one Runnable: the constructor stores a receiver, a kind
 * code and one argument, and run() casts target and arg to the types that kind expects, then
 * performs that job. Kinds 0 to 15 each have their own branch, and any other value falls to the
 * last branch. A mismatched kind, target or arg therefore fails with a ClassCastException only
 * when run() executes, not when the object is built. The object keeps no state of its own; its
 * effects land on the target, the argument or shared objects such as the update handler and the
 * delivery runtime, on whatever thread runs it.
 */
package app.tasks

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log

import activityhost.HostActivity
import activityhost.SequentialExecutor

import androidx.activity.BackDispatcherObserver
import androidx.activity.OnBackPressedDispatcher
import androidx.profileinstaller.ProfileInstallerInitializer

import app.web.ActivityTaskRunnable
import app.web.AppLinks
import app.web.Release
import app.web.UpdateManager
import app.web.UpdateTask

import asia.paywise.app.MainActivity

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging

import completers.FutureCompleter
import crashes.ControllerTask
import crashes.CrashController
import executors.PriorityThreadFactory
import executors.ScheduledDelegateFuture
import fonts.TypefaceCallback
import futures.SettableFutureBase
import layouts.ViewOwner
import listeners.Listener
import messaging.IntentHandler
import messaging.ResultSupplier
import profiles.ProfileTask
import providers.ProviderHandler
import providers.ValueProvider
import reportqueue.ReportSendQueue
import taskcompletion.TaskSource
import transport.DeliveryRuntime
import ui.ValueHolder

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import org.json.JSONObject

/** Runs one of several small tasks, chosen by [kind], on [target] with [arg]. */
class BackgroundTask(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val arg: Any?) : Runnable {

    override fun run() {
        when (kind) {

            // Hands the provider to the waiting handler; allowed only once
            0 -> {
                val optional = target as DeferredProvider

                val provider = arg as ValueProvider

                // EMPTY marks a delegate not yet set; any other value means provide() already ran,
                // so this throws before the pending handler is touched.
                if (optional.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }

                val handler: ProviderHandler

                // The handler is read and cleared in the same locked step that installs the
                // delegate, so code that locks the same object sees these fields change together.
                synchronized(optional) {
                    handler = optional.pendingHandler
                    optional.pendingHandler = null
                    optional.delegate = provider
                }

                // The handler is called after the monitor is released, so its work does not hold
                // the provider's lock.
                handler.handle(provider)
            }

            // Queues the provider until the set is built, else adds its value
            1 -> {
                val set = target as LazyProviderSet

                val provider = arg as ValueProvider

                synchronized(set) {
                    // A null values list means the set is not built yet, so providers wait
                    // unresolved; once it exists, each provider's get() is resolved immediately
                    // inside the lock.
                    if (set.values == null) {
                        set.pendingProviders.add(provider)
                    } else {
                        set.values.add(provider.get())
                    }
                }
            }

            // Applies the factory's priority and policy to the thread, then runs the task
            2 -> {
                val factory = target as PriorityThreadFactory

                // setThreadPriority without a thread id acts on the calling thread, so the
                // priority and policy apply to whichever thread runs this instance, before the
                // wrapped Runnable starts.
                android.os.Process.setThreadPriority(
                    factory.priority
                )

                val policy = factory.threadPolicy

                // A null policy leaves that thread's current StrictMode policy unchanged.
                if (policy != null) StrictMode.setThreadPolicy(
                    policy
                )

                (arg as Runnable).run()
            }

            // Completes the future with the callable's result or its exception
            3 -> {
                val callable = target as Callable<*>

                val completer = arg as FutureCompleter

                try {
                    val result = callable.call()

                    val future = completer.future as ScheduledDelegateFuture

                    // A null result is stored as NULL_VALUE so it differs from the null that the
                    // compare-and-set below treats as not yet completed.
                    val value = result ?: SettableFutureBase.NULL_VALUE

                    // Only the call that moves the value from null completes the future; if it
                    // already holds a value, this result is dropped.
                    if (SettableFutureBase.atomicHelper.casValue(future, null, value)) {
                        SettableFutureBase.complete(future)
                    }
                } catch (e: Exception) {
                    // Only Exception subclasses are routed into the future; an Error propagates
                    // out of run().
                    completer.setException(e)
                }
            }

            // Writes the profile after a random delay of 5 to 6 seconds
            4 -> {
                // From API 28 an asynchronous handler is used, so its messages are not held back
                // by sync barriers on the main looper.
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Handler.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }

                // nextInt(1000) yields 0 to 999, so the delay is 5000 to 5999 ms; a draw of 437
                // gives 5437 ms.
                val i = Random().nextInt(1000)

                val context = arg as Context

                handler.postDelayed(ProfileTask(context, 0), (i + 5000).toLong())
            }

            // Opens a session on the crash controller with arg as the String and false as the
            // second argument.
            5 -> {
                val controller = target as CrashController

                controller.openSession(
                    arg as String,
                    false
                )
            }

            // Records a non-fatal exception unless a crash is being handled
            6 -> {
                val controller = (target as ControllerTask).controller

                // This is the thread running this task, which need not be the thread that created
                // the exception.
                val thread = Thread.currentThread()

                val currentTimeMillis = System.currentTimeMillis()

                val crashHandler = controller.crashHandler

                // A missing crash handler counts as not handling, so the event is still written.
                if (crashHandler == null || !crashHandler.handling.get()) {
                    // Integer division truncates, so 12,999 ms becomes 12 s.
                    val timestampSeconds = currentTimeMillis / 1000L

                    val sessionId = controller.currentSessionId()

                    // Without an open session the exception is only logged as a warning and
                    // dropped.
                    if (sessionId == null) {
                        Log.w(
                            "FirebaseCrashlytics",
                            "Tried to write a non-fatal exception while no session was open.",
                            null
                        )
                    } else {
                        val reporter = controller.reportingCoordinator

                        val message = "Persisting non-fatal event for session " + sessionId

                        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                            Log.v("FirebaseCrashlytics", message, null)
                        }

                        reporter.persistEvent(
                            arg as RuntimeException,
                            thread,
                            sessionId,
                            "error",
                            timestampSeconds,
                            false
                        )
                    }
                }
            }

            // Checks for a newer app release and offers it to the user
            7 -> {
                var release: Release? = null

                try {
                    val url = URL("https://updates.example/app/version.json")

                    val connection = url.openConnection() as HttpURLConnection

                    // Both timeouts are in milliseconds, so a stalled connect or read gives up
                    // after 8 seconds and ends in the empty catch.
                    connection.connectTimeout = 8000

                    connection.readTimeout = 8000

                    connection.setRequestProperty("User-Agent", "SampleApp/1.0.9 (Android)")

                    val json = connection.inputStream.bufferedReader().use {
                        it.readText()
                    }

                    val jsonObject = JSONObject(json)

                    // The opt getters supply defaults for missing keys: an empty URL or digest
                    // fails the check below, and a 0 version code is rejected later.
                    val downloadUrl = jsonObject.optString("download_url", "")

                    val versionCode = jsonObject.optInt("version_code", 0)

                    val versionName = jsonObject.optString("version_name", "")

                    val minVersionCode = jsonObject.optInt("min_version_code", 0)

                    val sha256 = jsonObject.optString("sha256", "")

                    val parsedRelease = Release(
                        versionCode, versionName, minVersionCode, sha256, downloadUrl
                    )

                    // The release is kept only when its digest has 64 characters, the length of a
                    // hex SHA-256, and AppLinks.isAppUri accepts its download URI; otherwise
                    // release stays null.
                    if (sha256.length == 64 && AppLinks.isAppUri(
                            Uri.parse(downloadUrl)
                        )
                    ) {
                        release = parsedRelease
                    }
                } catch (e: Exception) {
                }

                // A network error, a parse error or a failed check all end here with no visible
                // effect.
                if (release == null) return

                val releaseVersionCode = release.code

                // Releases whose code is 10 or less are ignored.
                if (releaseVersionCode <= 10) return

                // Minimum 11 forces the update; minimum 10 does not.
                val forceUpdate = 10 < release.minimum

                val activity = target as MainActivity

                // An activity recreated or closed while the check ran gets no dialog, so nothing is
                // recorded for it and the next activity's check offers the release.
                if (activity.isFinishing || activity.isDestroyed) return

                // An APK file that already exists for this release goes straight to
                // ActivityTaskRunnable on the main handler, with 1 as its third argument, skipping
                // the daily limit.
                if (UpdateManager.getApkFile(
                        activity, release
                    ).exists()
                ) {
                    UpdateManager.mainHandler.post(
                        ActivityTaskRunnable(
                            activity, release, 1
                        )
                    )
                } else {
                    // The key holds the version code, so a newer release is offered regardless of
                    // when an older one was last shown.
                    val key = "shown_$releaseVersionCode"

                    val preferences = arg as SharedPreferences

                    val last = preferences.getLong(key, 0L)

                    // A forced update is always eligible; otherwise 24*60*60*1000 = 86,400,000 ms
                    // must have passed since the last showing, and a missing key reads as 0, so
                    // the first check passes.
                    val eligible =
                        forceUpdate || System.currentTimeMillis() - last >= 24 * 60 * 60 * 1000L

                    if (eligible) {
                        // The time is saved before the dialog is posted, so another check soon
                        // after finds it and does not offer the release again.
                        preferences.edit().putLong(key, System.currentTimeMillis()).apply()

                        UpdateManager.mainHandler.post(
                            UpdateTask(
                                activity, release, forceUpdate
                            )
                        )
                    }
                }
            }

            // Forces pending reports out at the highest priority, then releases the latch
            8 -> {
                val queue = target as ReportSendQueue

                // Exceptions are swallowed so that the latch below is still counted down and a
                // thread waiting on it is released.
                try {
                    val transport = queue.transport

                    val priority = Priority.HIGHEST

                    // The transport's context is copied with HIGHEST priority, and that copy is
                    // passed to upload together with 1.
                    val context = transport.context.withPriority(priority)

                    DeliveryRuntime.getInstance().uploader.upload(context, 1)
                } catch (e: Exception) {
                }

                (arg as CountDownLatch).countDown()
            }

            // Observes the activity's lifecycle on behalf of the back dispatcher
            9 -> {
                val activity = target as HostActivity

                val dispatcher = arg as OnBackPressedDispatcher

                val observer = BackDispatcherObserver(dispatcher, activity)

                // Adding the observer to the activity's lifecycle registry lets it receive that
                // activity's lifecycle events for the dispatcher.
                activity.lifecycleRegistry.addObserver(observer)
            }

            // Runs the task, then moves the executor on to the next one
            10 -> {
                val runnable = arg as Runnable

                val executor = target as SequentialExecutor

                // scheduleNext sits in finally, so the executor moves on even when the task
                // throws; the exception still leaves run().
                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }

            // Reports the job as finished with needsReschedule false, so it is not retried; null
            // parameters are passed through unchanged.
            11 -> {
                val service = target as JobInfoSchedulerService

                val needsReschedule = false

                service.jobFinished(
                    arg as JobParameters?,
                    needsReschedule
                )
            }

            // Forwards the typeface, which may be null, to the callback on whichever thread runs
            // this instance.
            12 -> {
                val callback = target as TypefaceCallback

                val typeface = arg as Typeface?

                callback.onTypefaceLoaded(typeface)
            }

            // Passes the intent, which may be null, to the handler unchanged.
            13 -> {
                val handler = target as IntentHandler

                val intent = arg as Intent?

                handler.handleIntent(
                    intent
                )
            }

            // Completes the task with the messaging result or its exception
            14 -> {
                val taskCompletionSource = arg as TaskSource

                val firebaseMessaging = target as FirebaseMessaging

                // Any Exception from the call goes to the task's setException, so the TaskSource
                // receives either a result or an error.
                try {
                    taskCompletionSource.setResult(firebaseMessaging.blockingGetResult())
                } catch (e: Exception) {
                    taskCompletionSource.task.setException(e)
                }
            }

            // Completes the task with the supplier's result or its exception
            15 -> {
                val taskCompletionSource = arg as TaskSource

                val supplier = target as ResultSupplier

                // Same pattern as kind 14, with the supplier producing the result.
                try {
                    taskCompletionSource.setResult(supplier.supply())
                } catch (e: Exception) {
                    taskCompletionSource.task.setException(e)
                }
            }

            // Brings the owner's view to the front and notifies the listener
            else -> {
                // Any kind below 0 or above 15 lands here; the holder's value must be a ViewOwner
                // or the cast throws.
                val holder = target as ValueHolder
                (holder.value as ViewOwner).getContentView().bringToFront()
                Listener.notifyShown(holder)
            }
        }
    }
}
