// Stand-in for the dialog library's builder: hands its DialogParams on to AppCompat's AlertDialog.
package ui;

import alert.DialogParams;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class DialogBuilder {
    public final Object params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    /**
     * The negative button always gets a null listener here; in AppCompat, such a button simply
     * dismisses the dialog when clicked.
     */
    public AlertDialog create() {
        DialogParams p = (DialogParams) params;
        return new AlertDialog.Builder(p.context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setPositiveButton(p.positiveText, p.positiveListener)
                .setNegativeButton(p.negativeText, null)
                .setCancelable(p.cancelable)
                .create();
    }
}
