/*
 * On each animation frame, writes the animated integer into the owner's progress field and its
 * bar, so the field matches what the bar shows.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/** Moves a page's progress bar with its animator: kind 0 for WebPageController, 1 for WebViewHolder. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ProgressUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds because animateProgress builds the animator with ValueAnimator.ofInt.
        int value = (Integer) animation.getAnimatedValue();
        ProgressBar bar;
        // Kind 0 targets WebPageController; any other kind is treated as WebViewHolder.
        if (kind == 0) {
            WebPageController controller = (WebPageController) target;
            controller.progress = value;
            bar = controller.progressBar;
        } else {
            WebViewHolder holder = (WebViewHolder) target;
            holder.progress = value;
            bar = holder.progressBar;
        }
        bar.setProgress(value);
    }
}
