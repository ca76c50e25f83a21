package app.click;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import app.activity.CameraActivity;
import mainapp.R;

/** The camera screen's buttons: 0 picks an image from the gallery, 1 switches the flash, 2 scans again. */
public final class ClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final int kind;

    public ClickListener(CameraActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // OPEN_DOCUMENT with CATEGORY_OPENABLE gives a URI that can be opened as a stream.
                // 100 is the request code the screen's result handling must match.
                Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                activity.startActivityForResult(pick, 100);
                break;
            case 1:
                // The state is flipped first, and updateFlash then applies it.
                activity.flashOn = !activity.flashOn;
                activity.updateFlash();
                break;
            default:
                // The caption shows the last code read; tapping it clears it and scans again.
                activity.captionText.setText(R.string.scan_hint);
                // With no scanner handler running, tapping only resets the caption.
                if (activity.cameraHandler != null) {
                    Message.obtain(activity.cameraHandler, R.id.pending_restart).sendToTarget();
                }
        }
    }
}
