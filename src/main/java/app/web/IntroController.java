/*
 * Runs the intro overlay. show resets every view, starts the reveal and schedules an automatic
 * dismiss. dismiss holds the overlay until three seconds after the last show, then fades and
 * scales it out. The dismissed flag and one main-thread handler tie the two together: show clears
 * both, while a real dismiss sets the flag and drops all queued steps. Each posted step is a
 * RevealAnimationStep chosen by its number.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import asia.paywise.app.IntroBar;

/**
 * Full-screen intro with a minimum display time; onVisibilityChange gets true on show and false on
 * dismiss.
 */
public final class IntroController {

    /**
     * Set once the fade-out begins, so later dismiss calls do nothing; reset by show.
     */
    public boolean dismissed;
    public final Handler handler;
    public final ImageView icon;
    public final IntroBar introBar;
    public final ImageView logo;
    public final TextView message;
    public final MainActivityToggleLambda onVisibilityChange;
    public final View root;
    /**
     * elapsedRealtime at the last show; the minimum display time counts from it.
     */
    public long shownAtMillis;

    public IntroController(View root, ImageView logo, ImageView icon, IntroBar introBar, TextView message, MainActivityToggleLambda onVisibilityChange) {
        this.root = root;
        this.logo = logo;
        this.icon = icon;
        this.introBar = introBar;
        this.message = message;
        this.onVisibilityChange = onVisibilityChange;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void dismiss() {
        // Only a visible intro is dismissed, and only once per show.
        if (this.root.getVisibility() == View.VISIBLE) {
            if (this.dismissed) {
                return;
            }
            // The intro stays visible for at least three seconds
            long remaining = 3000 - (SystemClock.elapsedRealtime() - this.shownAtMillis);
            if (remaining > 0) {
                this.handler.postDelayed(new RevealAnimationStep(this, 0), remaining);
                return;
            }
            this.dismissed = true;
            // Drops the pending auto-dismiss and any deferred retry, so neither fires after the
            // fade-out starts.
            this.handler.removeCallbacksAndMessages(null);
            this.onVisibilityChange.invoke(Boolean.FALSE);
            this.root.animate().alpha(0.0f).scaleX(1.08f).scaleY(1.08f).setDuration(450L).setInterpolator(new DecelerateInterpolator()).withEndAction(new RevealAnimationStep(this, 1)).start();
        }
    }

    public final void show(String text) {
        // Clearing queued steps and running animations lets show restart cleanly while an earlier
        // reveal or fade-out is still in progress.
        this.handler.removeCallbacksAndMessages(null);
        for (View view : new View[]{this.root, this.logo, this.icon, this.introBar, this.message}) {
            view.animate().cancel();
        }
        this.shownAtMillis = SystemClock.elapsedRealtime();
        this.dismissed = false;
        this.onVisibilityChange.invoke(Boolean.TRUE);
        this.root.setAlpha(1.0f);
        this.root.setScaleX(1.0f);
        this.root.setScaleY(1.0f);
        this.root.setVisibility(View.VISIBLE);
        this.logo.setAlpha(0.0f);
        this.icon.setAlpha(0.0f);
        this.introBar.setAlpha(0.0f);
        this.message.setAlpha(0.0f);
        this.message.setText(text != null ? text : "");
        // A null text hides the message instead of showing it empty.
        this.message.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // The reveal runs on a later main-thread pass, after these property resets.
        this.root.post(new RevealAnimationStep(this, 2));
        // Automatic dismiss after ten seconds; the three-second minimum still applies.
        this.handler.postDelayed(new RevealAnimationStep(this, 3), 10000L);
    }
}
