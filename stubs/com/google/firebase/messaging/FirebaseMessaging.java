// Stand-in for the push service's entry point: gives a token made on this device.
package com.google.firebase.messaging;

import app.tasks.BackgroundTask;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import taskcompletion.Task;
import taskcompletion.TaskSource;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Made on first request, then kept; private so Kotlin's `.token` means getToken(). */
    private String deviceToken;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The token is fetched on the background thread; the task completes with it. */
    public Task getToken() {
        TaskSource source = new TaskSource();
        executor.execute(new BackgroundTask(this, 14, source));
        return source.task;
    }

    public synchronized String blockingGetResult() {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceToken;
    }
}
