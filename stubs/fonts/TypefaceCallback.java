// Stand-in for the font loader's callback: told the typeface once it is loaded.
package fonts;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypefaceLoaded(Typeface typeface);
}
