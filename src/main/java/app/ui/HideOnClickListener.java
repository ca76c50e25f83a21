/*
 * Click handler that clears the browser's error screen. When AppConfig.keepErrorView is off, or
 * the listener was built with force set, a click hides the owner's errorLayout and loads the home
 * page. Otherwise the click changes nothing visible. Both branches of the mode switch run the same
 * steps, so the result does not depend on mode. A static helper turns Base64 input into text by
 * keeping what follows a fixed delimiter and undoing escapes.
 */
package app.ui;

import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.config.AppConfig;

public final class HideOnClickListener implements View.OnClickListener {
    public final BrowserActivity owner;
    public final boolean force;
    /**
     * Chooses a branch of the switch in onClick, but every value leads to the same hide-and-reload
     * steps.
     */
    public final int mode;

    public HideOnClickListener(BrowserActivity owner, boolean force, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.force = force;
        getSalt();
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // force overrides the config flag. With keepErrorView true and force false, the
                // error view stays up and no reload happens.
                if (!AppConfig.keepErrorView || this.force) {
                    // owner.errorLayout must already be assigned when a click arrives, or this
                    // line throws.
                    this.owner.errorLayout.setVisibility(View.GONE);
                    this.owner.loadHomePage();
                }
                getSalt();
                return;
            default:
                if (!AppConfig.keepErrorView || this.force) {
                    this.owner.errorLayout.setVisibility(View.GONE);
                    this.owner.loadHomePage();
                }
                getSalt();
        }
    }

    public static String getSalt() {
        return "ce9lfpvekpxdeqwgekoiztjfb2lrmvzlkg7x";
    }

    public static void discard(String s, String s1) {}

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeMessage(String s) {
        String decoded;
        try {
            Thread.currentThread();
            byte[] data= Base64.decode(s, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String text = new String(data);
            getSalt();
            VelocityTracker.obtain();
            // Input without the delimiter makes strs[1] go out of bounds, and the method then
            // returns s as given.
            String[] strs=text.split("\u00fca\u0109");
            TimeUnit.values();
            decoded = strs[1];
        } catch (Exception e) {
            getSalt();
            return s;
        }
        Executors.defaultThreadFactory();
        getSalt();
        discard("\\'", "\\'");
        getSalt();
        discard("'", "'");
        decoded = decoded.replace("\\'","'");
        Collections.emptyList();
        getSalt();
        discard("\\n", "\\n");
        getSalt();
        decoded = decoded.replace("\\n","\n");
        Looper.getMainLooper();
        getSalt();
        discard("\\r", "\\r");
        getSalt();
        Executors.defaultThreadFactory();
        // Escaped carriage returns are dropped rather than turned into real ones.
        decoded = decoded.replace("\\r","");
        getSalt();
        return decoded;
    }
}
