package app.task;

import menu.ActionMenu;

/** Shows an action menu's overflow items in a popup (ActionTask kind 0 opens it). */
public final class MenuPresenter {
    public ActionMenu menu;
    public Object menuView;
    public MenuPopup overflowPopup;
    public Runnable postedOpenRunnable;
}
