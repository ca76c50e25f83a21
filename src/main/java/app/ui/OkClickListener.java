package app.ui;

import android.content.DialogInterface;

/** The OK button of MessageDialog.showMessage's alert: closes it. */
public final class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, OK only closes the alert.
        dialog.dismiss();
    }
}
