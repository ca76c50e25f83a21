/*
 * Custom two-button message dialog. Callers set message, htmlText and the button labels as public
 * fields, and onCreate reads them when it builds the view on the first show. Both constructors
 * size the window from a dimension resource with wrap-content height. The one taking a type makes
 * the dialog cancelable by back press or outside touch, and the other allows neither. Sizing
 * failures are reported through showMessage, a plain alert with one OK button. show skips
 * finishing or destroyed activities, and dismiss swallows exceptions.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import client.res.R;

public final class MessageDialog extends Dialog {
    public final Context context;
    public CharSequence message;
    public String cancelLabel;
    public String htmlText;
    public int height;
    public int width;
    public android.content.DialogInterface.OnClickListener confirmListener;
    public android.content.DialogInterface.OnClickListener cancelListener;
    public String okLabel;

    /**
     * type is never read. This overload differs from the one-argument constructor only in being
     * cancelable.
     */
    public MessageDialog(Context context, int type) {
        super(context, R.style.message_dialog);
        // These are fallback sizes. If reading resources or the window fails, width stays 0 and
        // height 300, and the error appears in an alert in the activity's window.
        this.width = 0;
        this.height = 300;
        this.message = null;
        this.htmlText = null;
        this.cancelLabel = null;
        this.okLabel = null;
        this.confirmListener = null;
        this.cancelListener = null;
        this.context = context;
        try {
            context.getResources();
            Window window = getWindow();
            this.width = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_width);
            this.height = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = this.width;
            lp.height = this.height;
            window.setAttributes(lp);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception e) {
            showMessage(context, e.getLocalizedMessage());
        }
    }

    public MessageDialog(Context context) {
        super(context, R.style.message_dialog);
        this.width = 0;
        this.height = 300;
        this.message = null;
        this.htmlText = null;
        this.cancelLabel = null;
        this.okLabel = null;
        this.confirmListener = null;
        this.cancelListener = null;
        this.context = context;
        try {
            context.getResources();
            Window window = getWindow();
            this.width = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_width);
            this.height = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = this.width;
            lp.height = this.height;
            window.setAttributes(lp);
            // With both calls false, neither back press nor an outside touch closes the dialog, so
            // only an explicit dismiss() does.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            showMessage(context, e.getLocalizedMessage());
        }
    }

    public static void showMessage(Context context, String msg) {
        // With a null context no alert can be built, so the error text is dropped.
        if (context == null) {
            return;
        }
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_title))
                .setMessage(msg)
                .setIcon(R.drawable.dialog_icon)
                .setPositiveButton(context.getString(R.string.dialog_ok), new OkClickListener())
                .create();
        // An ordinary window of the caller's activity: the system-alert type needs the overlay
        // permission, which this app doesn't hold, and is denied to apps on Android 8 and later.
        alert.getWindow().setType((WindowManager.LayoutParams.TYPE_APPLICATION));
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    public final void dismiss() {
        try {
            // Dismissing after the activity's window is gone can throw. Any exception is
            // swallowed, so callers need no guard.
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View layout = View.inflate(this.context, R.layout.message_dialog, null);
        TextView enterBtn = layout.findViewById(R.id.confirm_button);
        TextView alertMsg = layout.findViewById(R.id.message_text);
        TextView cancelBtn = layout.findViewById(R.id.cancel_button);
        TextView alertHtmlText = layout.findViewById(R.id.html_text);
        // onCreate runs only on the first show, so fields changed after that are not applied to
        // the view.
        alertHtmlText.setText(Html.fromHtml(this.htmlText));
        alertMsg.setText(this.message);
        // Both buttons use one listener class and are told apart by its second argument.
        enterBtn.setOnClickListener(new DialogButtonClickListener(this, 0));
        cancelBtn.setOnClickListener(new DialogButtonClickListener(this, 1));
        enterBtn.setText(this.okLabel);
        cancelBtn.setText(this.cancelLabel);
        // The content takes the size fixed in the constructor: the dimension width and
        // WRAP_CONTENT height on success.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(this.width, this.height);
        addContentView(layout, layoutParams);
    }

    @Override
    public final void show() {
        // The cast throws ClassCastException if the dialog was built with a context that is not an
        // Activity, such as the application context.
        Activity activity = (Activity) this.context;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            // A destroyed activity has no usable window token, so showing would fail. Returning
            // skips the dialog without an error.
            if (activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }
}
