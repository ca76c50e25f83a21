/*
 * Draws a white stroked square centred in the view as a viewfinder frame, sized from the view's
 * width and height on each draw.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Drawn over the camera preview: the frame to hold a code in. */
public final class CameraPreview extends View {
    private final Paint paint = new Paint();

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, so on a screen of density 2.0 it is 8 pixels wide.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two thirds of the shorter side: a 1080 by 1920 view gives side 720, left 180 and top
        // 600.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
