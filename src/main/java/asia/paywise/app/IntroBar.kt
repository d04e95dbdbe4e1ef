package asia.paywise.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The bar under the intro's logo; the intro fades it in with the rest. */
class IntroBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
