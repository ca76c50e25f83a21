/*
 * Builds an AlertDialog from the fields of its DialogParams as they stand when create is called,
 * so params can be filled in after construction.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds an alert dialog from its params. */
public final class DialogBuilder {
    public final DialogParams params;
    private DialogInterface.OnDismissListener dismissListener;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public Dialog create() {
        // Only the title, message, one positive button and the dismiss listener are carried over.
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setOnDismissListener(dismissListener)
                .create();
    }
}
