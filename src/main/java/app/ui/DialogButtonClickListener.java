/*
 * Routes a click on one of MessageDialog's own buttons to the DialogInterface listener the dialog
 * holds for it, reporting it as the positive or negative button.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

/** MessageDialog's buttons: 0 confirm, 1 cancel; each calls the dialog's listener, then closes it. */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int kind;

    public DialogButtonClickListener(MessageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Any kind other than 0 is treated as cancel.
        DialogInterface.OnClickListener listener = kind == 0 ? dialog.confirmListener : dialog.cancelListener;
        if (listener != null) {
            listener.onClick(dialog, kind == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        // The dialog is dismissed even when no listener is set, so a null listener only skips the
        // callback.
        dialog.dismiss();
    }
}
