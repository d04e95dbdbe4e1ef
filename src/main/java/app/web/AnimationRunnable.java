/*
 * Runs one spinner-overlay action on a SpinnerController, chosen by mode. Mode 2 fades the overlay
 * in, starts the spin and begins a ring pulse. The default mode continues that pulse, and each
 * pulse re-arms the controller's pulseRunnable as its end action, so the pulse keeps looping while
 * the overlay stays visible. Mode 0 resets the overlay, spin and ring at once, and mode 1 hands
 * off to controller.hide().
 */
package app.web;

import android.animation.ValueAnimator;
import android.view.View;

import app.tasks.SpinnerController;

public final class AnimationRunnable implements Runnable {
    public final int mode;
    public final SpinnerController controller;

    public AnimationRunnable(SpinnerController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                controller.overlay.setVisibility(View.GONE);
                controller.spinner.spinAnimator.cancel();
                // Cancelling the ring's pending animation first stops a queued end action from
                // restarting the pulse after the reset.
                View ring = controller.ring;
                ring.animate().cancel();
                ring.setScaleX(1f);
                ring.setScaleY(1f);
                return;
            case 1:
                controller.hide();
                return;
            case 2:
                View overlay = controller.overlay;
                overlay.animate().cancel();
                overlay.setAlpha(0f);
                overlay.setVisibility(View.VISIBLE);
                overlay.animate().alpha(1f).setDuration(180).start();
                ValueAnimator spin = controller.spinner.spinAnimator;
                // The isStarted check keeps a spin that is already running from jumping back to
                // its start.
                if (!spin.isStarted()) spin.start();
                float base = 0.88f;
                controller.ring.animate().scaleX(base).scaleY(base)
                        .setDuration(600).withEndAction(controller.pulseRunnable).start();
                return;
            default:
                // The pulse loop stops here: once the overlay is gone, no new pulse or end action
                // is queued.
                if (controller.overlay.getVisibility() != View.VISIBLE) return;
                View ring2 = controller.ring;
                // The scale swings between the two ends, with 0.94 as the midpoint test; at scale
                // 0.88 it grows to 1, and at scale 1 it shrinks to 0.88.
                float pop = ring2.getScaleX() < 0.94f ? 1f : 0.88f;
                ring2.animate().scaleX(pop).scaleY(pop).setDuration(600)
                        .withEndAction(controller.pulseRunnable).start();
        }
    }
}
