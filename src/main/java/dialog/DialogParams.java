/*
 * Plain holder of what a DialogBuilder's alert shows; every field but context stays null until
 * set.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

/** What a DialogBuilder's dialog shows. */
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    /**
     * Called when the positive button is clicked.
     */
    public DialogInterface.OnClickListener positiveListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
