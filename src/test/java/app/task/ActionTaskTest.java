/*
 * Tests of ActionTask, which takes a target, a kind number and an argument and does its work
 * synchronously in run(). Kind 0 shows a menu presenter's overflow popup. Kinds 1 and 2 give a
 * LifecycleWatcher its token and unregister it. Kind 3 stops an activity by token through
 * ActivityThread. Kinds 4 and 6 queue work in a ClientWrapper and complete a PendingResult from
 * it, and kind 99 toasts text. Also tested are CommonUtils.showMessage and storeParsedValue.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Binder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.QueuedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.webview2.ClientWrapper;
import app.webview2.CommonUtils;
import compat.LifecycleWatcher;
import menu.ActionMenu;
import result.PendingResult;

@RunWith(RobolectricTestRunner.class)
public class ActionTaskTest {
    @Test
    public void kind0OpensTheOverflowPopupOfAnAttachedMenu() {
        // A live activity so that menuView is attached to a window, which the popup needs in order
        // to show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View menuView = new View(activity);
        activity.setContentView(menuView);
        List<ActionMenu> changes = new ArrayList<>();
        MenuPresenter presenter = new MenuPresenter();
        presenter.menu = new ActionMenu();
        // Records every mode change so the test can check there was exactly one.
        presenter.menu.callback = changes::add;
        presenter.menuView = menuView;
        // A pending open runnable is set beforehand; kind 0 clears it whether or not the popup
        // shows.
        presenter.postedOpenRunnable = () -> { };
        MenuPopup popup = new MenuPopup(new TextView(activity));
        popup.anchorView = menuView;

        // With an attached menu, there is one mode change, the popup shows, and it is kept as
        // overflowPopup.
        new ActionTask(presenter, 0, popup).run();
        assertEquals(List.of(presenter.menu), changes);
        assertTrue(popup.isShowing());
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.postedOpenRunnable);

        // Its menuView is never attached and it has no menu, so the popup is neither shown nor
        // kept, yet the runnable is still cleared.
        MenuPresenter detached = new MenuPresenter();
        detached.menuView = new View(activity);
        detached.postedOpenRunnable = () -> { };
        MenuPopup unshown = new MenuPopup(new TextView(activity));
        unshown.anchorView = menuView;
        new ActionTask(detached, 0, unshown).run();
        assertFalse(unshown.isShowing());
        assertNull(detached.overflowPopup);
        assertNull(detached.postedOpenRunnable);
    }

    @Test
    public void kinds1And2GiveTheWatcherItsTokenAndUnregisterIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LifecycleWatcher watcher = new LifecycleWatcher();
        Object token = new Object();
        // Kind 1 takes the token as target and the watcher as argument, and stores the token in
        // the watcher.
        new ActionTask(token, 1, watcher).run();
        assertSame(token, watcher.token);

        application.registerActivityLifecycleCallbacks(watcher);
        // Application's private callback list is read by reflection to see whether the watcher is
        // registered.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        assertTrue(((List<?>) callbacks.get(application)).contains(watcher));
        // Kind 2 takes the watcher as target and the application as argument, and removes the
        // registration.
        new ActionTask(watcher, 2, application).run();
        assertFalse(((List<?>) callbacks.get(application)).contains(watcher));
    }

    @Test
    public void kind3StopsAnActivityAndLogsAFailedStopInsteadOfThrowing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token of a live activity plus the current ActivityThread leave that activity's
        // mStopped set.
        new ActionTask(activity.getActivityToken(), 3, ActivityThread.currentActivityThread()).run();
        Field stopped = Activity.class.getDeclaredField("mStopped");
        stopped.setAccessible(true);
        assertTrue(stopped.getBoolean(activity));

        ShadowLog.clear();
        // A Binder that names no activity makes the reflective call throw; the task logs an error
        // carrying the InvocationTargetException and does not rethrow.
        new ActionTask(new Binder(), 3, ActivityThread.currentActivityThread()).run();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                item -> item.type == Log.ERROR && item.throwable instanceof InvocationTargetException));

        // A receiver of the wrong type fails before the call and is passed over.
        ShadowLog.clear();
        new ActionTask(activity.getActivityToken(), 3, "not a thread").run();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.type == Log.ERROR));
    }

    @Test
    public void kinds4And6QueueWorkAndPollItsResult() throws Exception {
        ClientWrapper wrapper = new ClientWrapper(10);
        LinkedList<QueuedWork> queue = new LinkedList<>();
        // The queue's key is hidden text, decoded by the task itself.
        wrapper.queues.put(app.browser.StringDecoder.decode(ActionTask.decodeText("")), queue);
        QueuedWork work = new QueuedWork("value");
        // Kind 4 appends the work to the queue found under that key; null work makes run throw
        // IllegalArgumentException.
        new ActionTask(wrapper, 4, work).run();
        assertEquals(List.of(work), queue);
        assertThrows(IllegalArgumentException.class, () -> new ActionTask(wrapper, 4, null).run());

        PendingResult pending = new PendingResult();
        // Kind 6 takes the queued work and completes the result with its value, leaving the queue
        // empty.
        new ActionTask(pending, 6, wrapper).run();
        assertEquals("value", pending.get().value);
        assertTrue(queue.isEmpty());
        // Built from a PendingResult alone, with no kind or wrapper, the task throws
        // IllegalStateException when run.
        assertThrows(IllegalStateException.class, () -> new ActionTask(new PendingResult()).run());
    }

    @Test
    public void theDefaultKindAndShowMessageToastTheText() {
        // Kind 99 shows the target string as a toast, using the argument as the context.
        new ActionTask("hello", 99, RuntimeEnvironment.getApplication()).run();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // From an Activity the toast is posted, so the looper is drained first; from a plain
        // context it appears at once.
        CommonUtils.showMessage(activity, "from activity");
        ShadowLooper.idleMainLooper();
        assertEquals("from activity", ShadowToast.getTextOfLatestToast());
        CommonUtils.showMessage(RuntimeEnvironment.getApplication(), "from context");
        assertEquals("from context", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeParsedValueKeepsTheFirstValueBetweenTheFirstTwoEquals() {
        // The value is the text between the first two '=' signs, here "x"], which yields x; the
        // later call for the same key leaves x in place.
        CommonUtils.storeParsedValue("a", "name=\"x\"]=rest");
        CommonUtils.storeParsedValue("a", "name=y");
        assertEquals("x", CommonUtils.cache.get("a"));
        // With nothing after the only '=', nothing is stored, while text with no '=' at all is
        // stored whole.
        CommonUtils.storeParsedValue("b", "abc=");
        assertFalse(CommonUtils.cache.containsKey("b"));
        CommonUtils.storeParsedValue("b", "plain");
        assertEquals("plain", CommonUtils.cache.get("b"));
    }
}
