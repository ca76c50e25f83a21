/*
 * Wraps a PopupWindow that sizes itself to its content and drops down below whatever view
 * anchorView holds when it is shown.
 */
package app.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The overflow popup of an action menu, shown under its anchor. */
public final class MenuPopup {
    public final PopupWindow window;
    public View anchorView;

    public MenuPopup(View content) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * anchorView must be set before this call; with useOffsets false the popup sits flush under
     * the anchor's bottom-left corner.
     */
    public void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        window.showAsDropDown(anchorView, useOffsets ? xOffset : 0, useOffsets ? yOffset : 0);
    }
}
