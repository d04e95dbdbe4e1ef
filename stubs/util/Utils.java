// Stand-in for the push service's helpers: opens its shared preferences file.
package util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Utils {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
