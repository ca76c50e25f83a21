/*
 * Holds a numeric kind plus two untyped operands and, when run, dispatches on that kind to one of
 * thirteen numbered branches or a default toast. Each branch casts target and argument to the
 * types it expects, so the constructor that built the task must pair the kind with matching
 * objects, or run throws ClassCastException. The branches cover a file broadcast with a
 * confirmation dialog, web page permission requests for two web view APIs, URL handling with a
 * posted follow-up, completing a pending result, download completion, queue dispatch, reflective
 * activity stopping, lifecycle callback cleanup, and opening an overflow menu popup. Text the
 * branches need is produced by running StringDecoder.decode on the result of decodeText.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.activity.FollowUpTask;
import androidx.fragment.app.QueuedWork;

import gmal.q8iu.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.ui.DownloadStartListener;
import app.webview.BrowserChromeClient;
import app.webview.BrowserChromeClient2;
import app.webview2.CommonUtils;
import app.webview2.ClientWrapper;
import compat.ActivityRelauncher;
import compat.LifecycleWatcher;
import compat.PermissionHelper;
import dialog.DialogBuilder;
import dialog.DialogParams;
import dialog.ThreadPoolConfig;
import download.DownloadTask;
import download.DownloadTracker;
import download.TaskListener;
import listener.DialogAction;
import menu.ActionMenu;
import menu.MenuCallback;
import result.PendingResult;
import result.ResultValue;

/**
 * Immutable after construction, so one instance can be posted to a handler or executor and run on
 * another thread without extra state.
 */
public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run; values 0 to 12 have cases, and any other value falls to the
     * default toast.
     */
    public final int kind;
    /**
     * Primary operand whose type depends on kind, for example the File in case 12 or the toast
     * text in the default branch.
     */
    public final Object target;
    /**
     * Secondary operand whose type depends on kind, for example the Context in case 12 and the
     * default branch.
     */
    public final Object argument;

    /**
     * Target comes first here; the next constructor takes the same three values with the argument
     * first, so callers must match the overload they mean.
     */
    public ActionTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        marker();
    }

    public ActionTask(Object argument, Object target, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
        marker();
    }

    /**
     * Always builds a kind 6 task, pairing the given result with a fresh ClientWrapper that run
     * polls for the value.
     */
    public ActionTask(PendingResult future) {
        this.kind = 6;
        this.target = future;
        this.argument = new ClientWrapper(10);
        marker();
    }

    public static String marker() {
        return "l2glb2sdk9ymf33wcm799xwtu8e1rewpo819wrmchy_dg49";
    }

    // Base64-decodes the text, keeps the part after the delimiter and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String payload;
        try {
            SystemClock.uptimeMillis();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Thread.yield();
            String temp = new String(decoded);
            marker();
            // Index 1 keeps only the text after the first delimiter; a missing delimiter makes the
            // split return one element, the index throws, and the catch returns the input
            // unchanged.
            payload = temp.split("\u01d4\u01d6\u0113")[1];
        } catch (Exception ignore) {
            marker();
            return encoded;
        }
        marker();
        Executors.defaultThreadFactory();
        marker();
        System.currentTimeMillis();
        // Escaped quotes are restored first, then escaped newlines become real newlines, then
        // escaped carriage returns are dropped.
        String unescaped = payload.replace("\\'", "'");
        Parcel.obtain();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        noop("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        marker();
        noop("\\r", "\\r");
        marker();
        Locale.getDefault();
        // Example: the payload a\r\nb becomes a\r, a newline and b after the previous replace, and
        // then a, a newline and b once \r is removed.
        unescaped = unescaped.replace("\\r", "");
        Executors.defaultThreadFactory();
        marker();
        return unescaped;
    }

    public static void noop(String a, String b) {
    }

    /**
     * Each call performs exactly one branch chosen by kind; casts happen inside the branch, so an
     * operand of the wrong type fails only when run is called.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 12: {
                final Context context = (Context) argument;
                File file = (File) target;
                // The absolute path is parsed as-is, so the Uri has no scheme and its path is the
                // file's path.
                Uri downloadUri = Uri.parse(file.getAbsolutePath());
                marker();
                String intentAction = StringDecoder.decode(decodeText(""));

                // The broadcast is sent before the dialog is built, so it goes out even if
                // building or showing the dialog fails.
                context.sendBroadcast(new Intent(intentAction, downloadUri));

                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.w0h3);
                params.message = String.format(context.getString(R.string.ju5w), file);
                params.positiveText = params.context.getText(R.string.eweq);
                params.positiveListener = new DialogAction(this, 1);
                // The positive button and the dismiss listener both get a DialogAction bound to
                // this task, told apart by the numbers 1 and 0.
                builder.setOnDismissListener(new DialogAction(this, 0));
                Dialog dialog = builder.create();
                // The dialog cannot be closed with the back key or an outside tap, so it ends only
                // through its button or a programmatic dismiss.
                dialog.setCancelable(false);
                dialog.show();
                marker();
                break;
            }
            case 11: {
                final BrowserChromeClient2 client2 = (BrowserChromeClient2) target;
                final com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) argument;
                String[] resources = request.getResources();
                client2.getClass();
                int resourceCount = resources.length;
                marker();
                Resources.getSystem();
                String androidPermission = "";
                // Each requested resource overwrites androidPermission when it matches, so after
                // the loop the value comes from the last resource that matched any test.
                for (int idx = 0; idx < resourceCount; ++idx) {
                    String resource = resources[idx];
                    marker();
                    Parcel.obtain();
                    if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                        marker();
                        SystemClock.elapsedRealtime();
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            marker();
                            noop("Y8eUxIfHlMeWxJN3N251bjRqRWdjZVV4NXpFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0hsTWVjeElQSG1tTEVndz09x5THlsSTw7xmxIc=",
                                    "Y8eUxIfHlMeWxJN3N251bjRqRWdjZVV4NXpFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0hsTWVjeElQSG1tTEVndz09x5THlsSTw7xmxIc=");
                            androidPermission = StringDecoder.decode(decodeText(""));
                        }
                    } else {
                        marker();
                        noop("Y8eUxIfHlMeWxJN3N251bjRqRWdjZVV4NXpFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0hsTWVjeElQSG1tTEVndz09x5THlsSTw7xmxIc=",
                                "Y8eUxIfHlMeWxJN3N251bjRqRWdjZVV4NXpFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVTlBVa1JmUVZWRVNVL0hsTWVjeElQSG1tTEVndz09x5THlsSTw7xmxIc=");
                        androidPermission = StringDecoder.decode(decodeText(""));
                    }
                    marker();
                    noop("ZcecxInHlMeWxJN3N3J1bjRqRWc4ZVV4NXpFZzFCU1QxUkZRMVJGUkY5TlJVUkpRVjlKUk1lVXg1ekVnMlJoeElVPceUx5bEk8eUZMSJ",
                            "ZcecxInHlMeWxJN3N3J1bjRqRWc4ZVV4NXpFZzFCU1QxUkZRMVJGUkY5TlJVUkpRVjlKUk1lVXg1ekVnMlJoeElVPceUx5bEk8eUZMSJ");
                    if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                        marker();
                        Locale.getDefault();
                        if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                            // Skips only the last assignment for this resource; an assignment from
                            // the tests above still stands.
                            continue;
                        }
                    }
                    marker();
                    noop("ZWXEjceUx5bEk3g1anVuNGpFaDhlVXg1ekVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrSEhsTWVjeElOa3hhdkVpUT09x5THlsSTx5ZmxI0=",
                            "ZWXEjceUx5bEk3g1anVuNGpFaDhlVXg1ekVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrSEhsTWVjeElOa3hhdkVpUT09x5THlsSTx5ZmxI0=");
                    androidPermission = StringDecoder.decode(decodeText(""));
                }
                // An empty result means no resource matched, and the request is granted without
                // any runtime check.
                if (!"".equals(androidPermission)) {
                    final Context ctx = client2.controller.context;
                    String[] permissions = new String[]{androidPermission};
                    if (ctx != null) {
                        boolean directlyGranted = true;
                        // Below API 23 permissions are granted at install time, so no check is
                        // made and the request is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String p : permissions) {
                                if (PermissionHelper.check(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }

                            if (missing) {
                                // The context is cast to Activity, so a non-Activity context here
                                // throws ClassCastException.
                                PermissionHelper.request((Activity) ctx, permissions);
                                directlyGranted = false;
                            }
                        }

                        // A permission that was missing is requested from the user, but this web
                        // request is still denied right away; the page must ask again after the
                        // user answers.
                        if (!directlyGranted) {
                            Context messageContext = client2.controller.context;
                            marker();
                            TimeUnit.values();
                            CommonUtils.showMessage(messageContext,
                                    StringDecoder.decode(decodeText("")));
                            request.deny();
                            break;
                        }
                    }
                }
                // Reached when no permission is needed, the context is null, or every permission
                // is already held; all originally requested resources are granted together.
                request.grant(request.getResources());
                marker();
                break;
            }
            case 10: {
                final BrowserChromeClient client = (BrowserChromeClient) target;
                PermissionRequest request = (PermissionRequest) argument;
                String[] resources = request.getResources();
                client.getClass();
                int length = resources.length;
                marker();
                noop("", "");
                String androidPermission = "";
                // Uses the same matching as case 11, but for the platform WebView permission
                // request type.
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    marker();
                    noop("x5TDvMSRx5THlsSTWXNXcnhJdkhsTWVjeElOQlZVUkpUMTlEUVZCVVZWSkZ4NVRIbk1TRHg1cG14STA9x5THlsSTx5pmxJE=",
                            "x5TDvMSRx5THlsSTWXNXcnhJdkhsTWVjeElOQlZVUkpUMTlEUVZCVVZWSkZ4NVRIbk1TRHg1cG14STA9x5THlsSTx5pmxJE=");
                    if (!resource.contains(StringDecoder.decode(decodeText("")))) {
                        marker();
                        SystemClock.elapsedRealtime();
                        if (resource.contains(StringDecoder.decode(decodeText("")))) {
                            marker();
                            Looper.getMainLooper();
                            androidPermission = StringDecoder.decode(decodeText(""));
                        }
                    } else {
                        marker();
                        Looper.getMainLooper();
                        androidPermission = StringDecoder.decode(decodeText(""));
                    }
                    marker();
                    TimeUnit.values();
                    String audioSource = StringDecoder.decode(decodeText(""));
                    if (!resource.contains(audioSource)) {
                        marker();
                        String videoSource = StringDecoder.decode(decodeText(""));
                        if (!resource.contains(videoSource)) {
                            // Skips only the last assignment for this resource; an assignment from
                            // the tests above still stands.
                            continue;
                        }
                    }
                    marker();
                    Collections.emptyList();
                    androidPermission = StringDecoder.decode(decodeText(""));
                }
                if (!"".equals(androidPermission)) {
                    final Context ctx = client.controller.context;
                    String[] permissions = new String[]{androidPermission};
                    if (ctx != null) {
                        boolean directlyGranted = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String p : permissions) {
                                if (PermissionHelper.check(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }

                            if (missing) {
                                PermissionHelper.request((Activity) ctx, permissions);
                                directlyGranted = false;
                            }
                        }

                        if (!directlyGranted) {
                            Context messageContext = client.controller.context;
                            marker();
                            noop("xavDusSJx5THlsSTWXNlYXhJUEhsTWVjeElQbW5ZUHBtWkRvcjdmbXNZTGxwTEhvdEtYSGxNZWN4SVBIbE1POHhJVT3HlMeWxJNixavEiQ==",
                                    "xavDusSJx5THlsSTWXNlYXhJUEhsTWVjeElQbW5ZUHBtWkRvcjdmbXNZTGxwTEhvdEtYSGxNZWN4SVBIbE1POHhJVT3HlMeWxJNixavEiQ==");
                            CommonUtils.showMessage(messageContext,
                                    StringDecoder.decode(decodeText("")));
                            request.deny();
                            break;
                        }
                    }
                }
                // Reached when no permission is needed, the context is null, or every permission
                // is held; all originally requested resources are granted.
                request.grant(request.getResources());
                marker();
                break;
            }
            case 9: {
                DownloadStartListener listener = (DownloadStartListener) target;
                // When the host does not handle the URL itself, a follow-up task of kind 11
                // wrapping this task is posted to the host's handler instead of run inline.
                if (!listener.host.handleUrl(listener.host.activity, (String) argument)) {
                    listener.host.handler.post(new FollowUpTask(11, this));
                }
                marker();
                break;
            }
            case 8: {
                ThreadPoolConfig threadPoolConfig = (ThreadPoolConfig) target;
                // Same pattern as case 9, but through the owner of a ThreadPoolConfig and with
                // follow-up kind 10.
                if (!threadPoolConfig.owner.handleUrl(threadPoolConfig.owner.activity, (String) argument)) {
                    threadPoolConfig.owner.handler.post(new FollowUpTask(10, this));
                }
                marker();
                break;
            }
            case 7: {
                ((BrowserActivity) target).loadUrl((String) argument);
                marker();
                break;
            }
            case 6: {
                // A null poll result means no value is ready, and that is treated as an error, not
                // as something to retry.
                ResultValue result = ((ClientWrapper) argument).poll();
                if (result != null) {
                    ((PendingResult) target).complete(result);
                } else {
                    marker();
                    throw new IllegalStateException(StringDecoder.decode(decodeText("")));
                }
                marker();
                break;
            }
            case 5: {
                DownloadTracker tracker = (DownloadTracker) target;
                TaskListener listener = tracker.host.listener;
                DownloadTask task = (DownloadTask) argument;
                listener.onTaskDone(task);
                // Boxing the id picks remove(Object); on a List a bare int would pick the
                // index-based remove(int) instead.
                tracker.activeTasks.remove(Integer.valueOf(task.id));
                marker();
                break;
            }
            case 4: {
                ClientWrapper clientWrapper = (ClientWrapper) target;
                QueuedWork task = (QueuedWork) argument;
                // A null task skips the lookup and ends in IllegalArgumentException below.
                if (task != null) {
                    marker();
                    noop("xatjxI3HlMeWxJN3N3JIbE1TSHg1VEhuTVNEWlhabGJuUXVjMlZ5ZG1salpTNWpiMjV1WldOMExtTm9ZVzVuWldUSGxNZWN4SVB1bjRoa3hJaz3HlMeWxJNhx5zEjQ==",
                            "xatjxI3HlMeWxJN3N3JIbE1TSHg1VEhuTVNEWlhabGJuUXVjMlZ5ZG1salpTNWpiMjV1WldOMExtTm9ZVzVuWldUSGxNZWN4SVB1bjRoa3hJaz3HlMeWxJNhx5zEjQ==");
                    String key = StringDecoder.decode(decodeText(""));
                    // The first read takes no lock; the lock is taken only when it finds no queue.
                    LinkedList<QueuedWork> queue = clientWrapper.queues.get(key);
                    lookup:
                    {
                        if (queue == null) {
                            // Interning yields one String instance for equal keys, so every thread
                            // that looks up this key locks the same monitor before reading again.
                            synchronized (key.intern()) {
                                queue = clientWrapper.queues.get(key);
                                if (queue == null) {
                                    // With no queue registered even after the locked read, the
                                    // task is not dispatched and the branch ends normally.
                                    break lookup;
                                }
                            }
                        }
                        ClientWrapper.dispatch(queue, task);
                    }
                    marker();
                    break;
                }
                clientWrapper.getClass();
                marker();
                noop("ZMeYxI/HlMeWxJNZV1hFaWNlVXg1ekVnMlYyWlc1MElHMTFjM1FnYm05MElHSmxJRzUxYkd3aHg1VEhuTVNEeDVSaXhJcz3HlMeWxJPDucO8xI8=",
                        "ZMeYxI/HlMeWxJNZV1hFaWNlVXg1ekVnMlYyWlc1MElHMTFjM1FnYm05MElHSmxJRzUxYkd3aHg1VEhuTVNEeDVSaXhJcz3HlMeWxJPDucO8xI8=");
                String message = StringDecoder.decode(decodeText(""));
                throw new IllegalArgumentException(message);
            }
            case 3: {
                try {
                    // Prefers the three-argument stop method that also takes a reason string, and
                    // falls back to the two-argument one when it is null.
                    Method method = ActivityRelauncher.stopWithReason;
                    Object token = target;
                    Object receiver = argument;
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = token;
                        args[1] = Boolean.FALSE;
                        marker();
                        args[2] = StringDecoder.decode(decodeText(""));
                        Parcel.obtain();
                        // Invoked reflectively on argument, with target as the first parameter and
                        // false as the second.
                        method.invoke(receiver, args);
                    } else {
                        Method method1 = ActivityRelauncher.stop;
                        Object[] args = new Object[]{token, Boolean.FALSE};
                        SystemClock.uptimeMillis();
                        method1.invoke(receiver, args);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException with the expected message is passed on.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        marker();
                        noop("x5xmxIPHlMeWxJN4NXpIbHNTUng1VEhuTVNEVlc1aFlteGxJSFJ2SUhOMGIzREhsTWVjeElQRHZNZVl4Sk09x5THlsSTx5hkxIM=",
                                "x5xmxIPHlMeWxJN4NXpIbHNTUng1VEhuTVNEVlc1aFlteGxJSFJ2SUhOMGIzREhsTWVjeElQRHZNZVl4Sk09x5THlsSTx5hkxIM=");
                        if (message.startsWith(StringDecoder.decode(decodeText("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable e) {
                    marker();
                    String tag = StringDecoder.decode(decodeText(""));
                    marker();
                    noop("w7plxJXHlMeWxJN4NXpIbHNTUHg1VEhuTVNEUlhoalpYQjBhVzl1SUhkb2FXeGxJR2x1ZG05cmFXNW5JSEJsY21admNtMVRkRzl3UVdOMGFYWnBkSG5IbE1lY3hJUER1c2VZeEpFPceUx5bEk8O5YsSB",
                            "w7plxJXHlMeWxJN4NXpIbHNTUHg1VEhuTVNEUlhoalpYQjBhVzl1SUhkb2FXeGxJR2x1ZG05cmFXNW5JSEJsY21admNtMVRkRzl3UVdOMGFYWnBkSG5IbE1lY3hJUER1c2VZeEpFPceUx5bEk8O5YsSB");
                    Log.e(tag,
                            StringDecoder.decode(decodeText("")),
                            e);
                }
                marker();
                break;
            }
            case 2: {
                Application application = (Application) argument;
                LifecycleWatcher callbacks = (LifecycleWatcher) target;
                SystemClock.elapsedRealtime();
                // Removes the watcher so it no longer receives activity lifecycle events from this
                // application.
                application.unregisterActivityLifecycleCallbacks(callbacks);
                marker();
                break;
            }
            case 1: {
                ((LifecycleWatcher) argument).token = target;
                marker();
                break;
            }
            case 0: {
                MenuPresenter presenter = (MenuPresenter) target;

                // Let the menu callback know that the menu mode changed.
                ActionMenu menu = presenter.menu;
                // The callback is told about the mode change even when the popup below is not
                // shown.
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }

                View menuView = (View) presenter.menuView;
                // A null window token means the menu view is not attached to a window, so no popup
                // is shown or stored.
                if (menuView != null && menuView.getWindowToken() != null) {
                    MenuPopup popup = (MenuPopup) argument;
                    boolean shown = true;

                    // A popup already showing is stored as is; otherwise it is shown only when it
                    // has an anchor view.
                    if (!popup.isShowing()) {
                        boolean anchored = popup.anchorView != null;
                        if (anchored) {
                            popup.showPopup(0, 0, false, false);
                        }

                        // Without an anchor the popup is neither shown nor stored, so
                        // overflowPopup keeps its previous value.
                        shown = anchored;
                    }

                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path, so the presenter sees no open request as pending once
                // this task has run.
                presenter.postedOpenRunnable = null;
                marker();
                break;
            }
            default: {
                // Any unhandled kind shows target as long toast text using argument as the
                // Context; both casts must hold.
                Toast.makeText((Context) argument, (String) target, Toast.LENGTH_LONG).show();
                marker();
                break;
            }
        }
    }
}
