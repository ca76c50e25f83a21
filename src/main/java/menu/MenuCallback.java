/*
 * Callback that a menu invokes with itself when its mode changes.
 */
package menu;

public interface MenuCallback {
    void onMenuModeChange(ActionMenu menu);
}
