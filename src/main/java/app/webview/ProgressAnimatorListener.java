/*
 * At the end of a progress animation, hides the owner's progress bar if its progress has reached
 * 100; kind picks how target is cast.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides a page's progress bar once it has been animated to 100: kind 0 for WebPageController, 1 for WebViewHolder. */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public ProgressAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Any kind other than 0 is cast to WebViewHolder, so target must match kind.
        if (kind == 0) {
            WebPageController controller = (WebPageController) target;
            // onAnimationEnd also runs after a cancel, when progress may be short of 100; then the
            // bar stays visible.
            if (controller.progress >= 100) {
                controller.progressBar.setVisibility(View.GONE);
            }
        } else {
            WebViewHolder holder = (WebViewHolder) target;
            if (holder.progress >= 100) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
