package listener;

import android.content.DialogInterface;

import app.task.ActionTask;

/** The finished-download dialog's listener: its button (1) closes it; its dismissal (0) asks nothing more. */
public final class DialogAction implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    public final ActionTask task;
    public final int kind;

    public DialogAction(ActionTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button only closes the dialog; which, task and kind are not read here.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
