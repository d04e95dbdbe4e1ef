package app.tasks

import android.os.Handler
import android.os.Looper
import android.view.View
import app.web.AnimationRunnable
import asia.paywise.app.SpinnerRing

/**
 * The spinner overlay shown while a page loads. [AnimationRunnable] steps do the work: 2 shows it,
 * 3 pulses the ring, 0 stops it at once.
 */
class SpinnerController(root: View, ring: SpinnerRing, message: View) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val overlay: View = root
    @JvmField val spinner: SpinnerRing = ring
    @JvmField val ring: View = ring
    @JvmField val message: View = message
    @JvmField val showRunnable = AnimationRunnable(this, 2)
    @JvmField val pulseRunnable = AnimationRunnable(this, 3)
    @JvmField val hideAnimation = AnimationRunnable(this, 0)

    /** Drops the pending timers and fades a showing overlay out, then stops the ring. */
    fun hide() {
        handler.removeCallbacksAndMessages(null)
        if (overlay.visibility != View.VISIBLE) return
        overlay.animate().cancel()
        overlay.animate().alpha(0f).setDuration(180).withEndAction(hideAnimation).start()
    }
}
