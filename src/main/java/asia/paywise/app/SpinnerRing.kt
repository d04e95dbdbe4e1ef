/*
 * Draws the spinner overlay's ring as a 270-degree stroked arc in the brand colour, and exposes an
 * animator that rotates the whole view one full turn every 900 ms at constant speed, repeating
 * until it is cancelled.
 */
package asia.paywise.app

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** The spinner overlay's ring: an open arc that [spinAnimator] turns while the overlay shows. */
class SpinnerRing(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Four density-independent pixels converted to pixels for this screen.
        strokeWidth = 4 * resources.displayMetrics.density
        color = context.getColor(R.color.brand_primary)
    }

    @JvmField
    val spinAnimator: ValueAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f).apply {
        duration = 900L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the arc's bounds, so insetting by the stroke width keeps it
        // inside the view.
        val inset = paint.strokeWidth
        canvas.drawArc(inset, inset, width - inset, height - inset, 0f, 270f, false, paint)
    }
}
