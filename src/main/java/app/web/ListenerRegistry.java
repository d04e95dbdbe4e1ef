/*
 * Holds an activity or a FragmentManager as target and handles back presses by stepping back
 * through the activity's WebView history. The activity constructor registers it enabled, and the
 * FragmentManager constructor registers it disabled.
 */
package app.web;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import asia.paywise.app.MainActivity;

import kotlin.jvm.internal.FunctionReference;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry extends OnBackPressedCallback {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    /**
     * Keeps the enabled flag given at construction next to the one passed to the superclass.
     */
    public boolean enabled;
    public Object target;
    public FunctionReference continuation;
    public int type;

    public ListenerRegistry(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
    }

    /**
     * type 0 marks an activity target; this is the only target kind that handleOnBackPressed can
     * cast.
     */
    public ListenerRegistry(MainActivity activity) {
        this(true);
        type = 0;
        target = activity;
    }

    /**
     * type 1 marks a FragmentManager target, and this callback starts disabled.
     */
    public ListenerRegistry(FragmentManager fragment) {
        this(false);
        type = 1;
        target = fragment;
    }

    /** Back walks the WebView's history first; with none left the activity finishes. */
    @Override
    public void handleOnBackPressed() {
        // handleOnBackPressed requires target to be a MainActivity.
        MainActivity a = (MainActivity) target;
        if (a.webView.canGoBack()) {
            a.webView.goBack();
        } else {
            a.finish();
        }
    }
}
