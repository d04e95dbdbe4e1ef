// Stand-in for the dialog library's parameter holder: what DialogBuilder hands on to AppCompat's AlertDialog.
package alert;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public boolean cancelable = true;

    public DialogParams(Context context) {
        this.context = context;
    }
}
