// Stand-in for the tasks library's task: a result or failure set once, with success listeners.
package taskcompletion;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Task {
    private final List<OnSuccessListener> successListeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setException(Exception e) {
        finish(null, e);
    }

    /** Listeners run on the main looper: later if the task is pending, else posted at once. */
    public synchronized Task addOnSuccessListener(OnSuccessListener listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            post(listener, result);
        }
        return this;
    }

    synchronized void finish(Object result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        this.result = result;
        this.exception = exception;
        // A failed task never calls its success listeners
        if (exception == null) {
            for (OnSuccessListener listener : successListeners) {
                post(listener, result);
            }
        }
        successListeners.clear();
    }

    private static void post(OnSuccessListener listener, Object result) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
    }
}
