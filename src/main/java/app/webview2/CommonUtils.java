/*
 * Holds static state for the browser screen and the helpers built around it. When the class loads,
 * the static initializer fills two string tables, sharedKeys and labelTable. Each entry is one
 * Base64 literal passed through decodeBase64Parts and then StringDecoder.decode, so both tables
 * are complete before any member is used. storeParsedValue feeds a lazily created map that keeps
 * the first value stored under each key. showMessage and showPanel drive visible UI: a message
 * shown through the activity or a Toast, and the BrowserActivity panel with its left, bottom and
 * right buttons.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import task.ActionClickListener;
import app.task.ActionTask;
import app.ui.ButtonClickListener;
import app.browser.BrowserActivity;
import app.browser.StringDecoder;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly.
 */
public abstract class CommonUtils {
    public static final String[] sharedKeys;
    /**
     * Raw map from key to cleaned value; it stays null until the first storeParsedValue call
     * creates it.
     */
    public static HashMap cache;
    public static int shownCount;
    // Set by BrowserActivity from the display; the touch views compare gesture starts with it.
    public static int screenWidth;
    public static final String[] labelTable;

    // Both tables are filled with decoded strings.
    static {
        getBuildId();
        noop("YceaxJNiZcSTeDVyRHZNU054NVRIbk1TRExtcHdaOGVVeDV6RWcyWEhsTVNOYmXEk8Wrw7zElQ==",
                "YceaxJNiZcSTeDVyRHZNU054NVRIbk1TRExtcHdaOGVVeDV6RWcyWEhsTVNOYmXEk8Wrw7zElQ==");
        // sharedKeys gets five entries in a fixed order. The fourth and fifth are decoded first
        // and only placed at indexes 3 and 4 below.
        String[] keys = new String[5];
        String fourthKey = StringDecoder.decode(decodeBase64Parts("YceaxJNiZcSTeDVyRHZNU054NVRIbk1TRExtcHdaOGVVeDV6RWcyWEhsTVNOYmXEk8Wrw7zElQ=="));
        getBuildId();
        System.nanoTime();
        String fifthKey = StringDecoder.decode(decodeBase64Parts("YceUxIFiZcSTN3ArSXc3bkVqOGVVeDV6RWd5NXdibWZIbE1lY3hJUER2R0hFanc9PWJlxJPFq+6fiMSD"));
        getBuildId();
        noop("x5jHlsSDYmXEk1lzZWN4SkhIbE1lY3hJTXVZbTF3eDVUSG5NU0R3N3JEdWNTUmJlxJNmx5zEhQ==",
                "x5jHlsSDYmXEk1lzZWN4SkhIbE1lY3hJTXVZbTF3eDVUSG5NU0R3N3JEdWNTUmJlxJNmx5zEhQ==");
        // If a literal cannot be split, decodeBase64Parts hands it back unchanged, and
        // StringDecoder.decode then receives the raw Base64 text.
        keys[0] = StringDecoder.decode(decodeBase64Parts("x5jHlsSDYmXEk1lzZWN4SkhIbE1lY3hJTXVZbTF3eDVUSG5NU0R3N3JEdWNTUmJlxJNmx5zEhQ=="));
        getBuildId();
        Executors.defaultThreadFactory();
        keys[1] = StringDecoder.decode(decodeBase64Parts("Y8eWxIViZcSTWThPOHhKUEhsTWVjeElNdVoybG14NVRIbk1TRHg1akhsTVNUYmXEk8O8ZcSH"));
        getBuildId();
        Executors.defaultThreadFactory();
        keys[2] = StringDecoder.decode(decodeBase64Parts("7p+Ix5bEh2JlxJN4NXhpeEpYSGxNZWN4SU11YW5CbFo4ZVV4NXpFZzhPNnc3ckVnUT09YmXEk8eWx5bEiQ=="));
        keys[3] = fourthKey;
        keys[4] = fifthKey;
        // The final field is assigned only after every slot is filled, so no reader sees a partly
        // built array.
        sharedKeys = keys;
        getBuildId();
        // labelTable holds eighteen entries; entry i comes from the i-th literal below, so
        // reordering literals changes the text at each index.
        String[] labels = new String[18];
        labels[0] = StringDecoder.decode(decodeBase64Parts("ZMeaxIliZcSTdzd6SG5NU0R4NVRIbk1TRExtMXdNOGVVeDV6RWc4ZVl3N3pFZ3c9PWJlxJPFq8O5xIs="));
        getBuildId();
        noop("x5THnMSLYmXEk3c3bG14SVhIbE1lY3hJTXVNMmR3eDVUSG5NU0RZY084eElVPWJlxJPDumHEjQ==",
                "x5THnMSLYmXEk3c3bG14SVhIbE1lY3hJTXVNMmR3eDVUSG5NU0RZY084eElVPWJlxJPDumHEjQ==");
        labels[1] = StringDecoder.decode(decodeBase64Parts("x5THnMSLYmXEk3c3bG14SVhIbE1lY3hJTXVNMmR3eDVUSG5NU0RZY084eElVPWJlxJPDumHEjQ=="));
        getBuildId();
        noop("x5TDucSNYmXEk3hhdGl4SWZIbE1lY3hJTXVZWFpweDVUSG5NU0Q3cCtJWmNTSGJlxJPDvMO6xI8=",
                "x5TDucSNYmXEk3hhdGl4SWZIbE1lY3hJTXVZWFpweDVUSG5NU0Q3cCtJWmNTSGJlxJPDvMO6xI8=");
        labels[2] = StringDecoder.decode(decodeBase64Parts("x5TDucSNYmXEk3hhdGl4SWZIbE1lY3hJTXVZWFpweDVUSG5NU0Q3cCtJWmNTSGJlxJPDvMO6xI8="));
        getBuildId();
        SystemClock.elapsedRealtime();
        labels[3] = StringDecoder.decode(decodeBase64Parts("ZMeaxI9iZcSTWkdiRWljZVV4NXpFZ3k1dE0zWEhsTWVjeElQdW40akhsc1NKYmXEk2FhxJE="));
        getBuildId();
        Looper.getMainLooper();
        labels[4] = StringDecoder.decode(decodeBase64Parts("x5run4jEkWJlxJN4NXJIbk1TTHg1VEhuTVNETG0wMFljZVV4NXpFZzJQdW40akVpdz09YmXEk2ZmxJM="));
        getBuildId();
        ViewConfiguration.getLongPressTimeout();
        labels[5] = StringDecoder.decode(decodeBase64Parts("x5RkxJNiZcSTeDVySG5NU054NVRIbk1TRExtMDBZc2VVeDV6RWc4V3JZOFNOYmXEk8O8w7nElQ=="));
        getBuildId();
        Thread.yield();
        labels[6] = StringDecoder.decode(decodeBase64Parts("ZseYxIFiZcSTdzdyRHVzU1B4NVRIbk1TRExtMDBjTWVVeDV6RWc4V3J4NXJFanc9PWJlxJPHlmbEgw=="));
        getBuildId();
        noop("w7plxINiZcSTeDVobHhKSEhsTWVjeElNdWJUUjF4NVRIbk1TRDdwK0l4NVRFa1E9PWJlxJPHnGXEhQ==",
                "w7plxINiZcSTeDVobHhKSEhsTWVjeElNdWJUUjF4NVRIbk1TRDdwK0l4NVRFa1E9PWJlxJPHnGXEhQ==");
        labels[7] = StringDecoder.decode(decodeBase64Parts("w7plxINiZcSTeDVobHhKSEhsTWVjeElNdWJUUjF4NVRIbk1TRDdwK0l4NVRFa1E9PWJlxJPHnGXEhQ=="));
        getBuildId();
        Collections.emptyList();
        labels[8] = StringDecoder.decode(decodeBase64Parts("ZMO6xIViZcSTeDV6SGxzU1R4NVRIbk1TRExtMDBkc2VVeDV6RWc4TzVaY1NUYmXEk2VjxIc="));
        getBuildId();
        Collections.emptyList();
        labels[9] = StringDecoder.decode(decodeBase64Parts("ZsWrxIdiZcSTeDVqSGxzU1Z4NVRIbk1TRExtMXZkc2VVeDV6RWcySEhuTVNCYmXEk2bHmMSJ"));
        getBuildId();
        Runtime.getRuntime();
        labels[10] = StringDecoder.decode(decodeBase64Parts("x5jDusSJYmXEk1pjZVd4SVBIbE1lY3hJTXViWEF5eDVUSG5NU0R4YXRteElNPWJlxJPHmMeWxIs="));
        getBuildId();
        SystemClock.uptimeMillis();
        labels[11] = StringDecoder.decode(decodeBase64Parts("ZseUxItiZcSTdzduRHZNU0Z4NVRIbk1TRExtMXdNOGVVeDV6RWc4ZVU3cCtJeElVPWJlxJPun4hmxI0="));
        getBuildId();
        System.currentTimeMillis();
        labels[12] = StringDecoder.decode(decodeBase64Parts("w7lmxI1iZcSTWk1lWXhJZkhsTWVjeElNdWJYQmp4NVRIbk1TRHc3bGx4SWM9YmXEk2FlxI8="));
        getBuildId();
        Executors.defaultThreadFactory();
        labels[13] = StringDecoder.decode(decodeBase64Parts("7p+Ix5bEj2JlxJNZbUhFaWNlVXg1ekVneTV0Y0dYSGxNZWN4SVBEdWNPNnhJaz1iZcSTYmHEkQ=="));
        getBuildId();
        labels[14] = StringDecoder.decode(decodeBase64Parts("Y2LEkWJlxJN4NXJIbE1TTHg1VEhuTVNETG0xd1pXZkhsTWVjeElObXc3ckVpdz09YmXEk8eUZsST"));
        getBuildId();
        Runtime.getRuntime();
        labels[15] = StringDecoder.decode(decodeBase64Parts("7p+Ix5jEk2JlxJNac082eEkzSGxNZWN4SU11YlhCbng1VEhuTVNEdzd6SG1NU05iZcSTZceWxJU="));
        getBuildId();
        Thread.yield();
        labels[16] = StringDecoder.decode(decodeBase64Parts("YceYxIFiZcSTeGF0a3hJL0hsTWVjeElNdWJYQm5OTWVVeDV6RWc4ZWN4NWJFanc9PWJlxJPHlmHEgw=="));
        getBuildId();
        Parcel.obtain();
        labels[17] = StringDecoder.decode(decodeBase64Parts("x5pixINiZcSTWVdYRWtjZVV4NXpFZ3k1eWJYWml4NVRIbk1TRHc3cG14SkU9YmXEk2Tun4jEhQ=="));
        labelTable = labels;
        getBuildId();
    }

    /**
     * From an Activity, the message is posted to the UI thread as an ActionTask with code 13. Any
     * other Context shows a long Toast directly on the calling thread, which needs a Looper.
     */
    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new ActionTask(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        getBuildId();
    }

    public static void showPanel(Context context, String value) {
        // Throws ClassCastException for any Context that is not a BrowserActivity.
        final BrowserActivity browserActivity = (BrowserActivity) context;
        browserActivity.contentView.setVisibility(View.VISIBLE);
        browserActivity.leftButton.setOnClickListener(new ActionClickListener(browserActivity, value, 2));
        // Fires the listener set just above at once with value. At that moment the bottom and
        // right buttons still carry their earlier listeners.
        browserActivity.leftButton.performClick();
        // The bottom button gets ButtonClickListener code 1 and the right button code 2.
        browserActivity.bottomButton.setOnClickListener(new ButtonClickListener(browserActivity, 1));
        browserActivity.rightButton.setOnClickListener(new ButtonClickListener(browserActivity, 2));
        getBuildId();
    }

    /**
     * Stores at most one value per key. A value containing '=' is reduced to the part after the
     * first '=', with double quotes and ']' removed. For example, value x="abc"] splits into x and
     * "abc"], which becomes abc.
     */
    public static void storeParsedValue(String key, String value) {
        if (cache == null) {
            cache = new HashMap();
        }
        // The first write wins even when it stored null, because containsKey is true for a null
        // entry, so later values for that key are ignored.
        if (cache.containsKey(key)) {
            getBuildId();
            return;
        }
        if (value != null) {
            getBuildId();
            noop("=", "=");
            if (value.contains("=")) {
                // String.split drops trailing empty pieces and keeps only piece 1: a=b=c stores b,
                // and =abc stores abc.
                String[] strArrSplit = value.split("=");
                // For abc= the split gives one piece, so nothing is stored and the key stays free
                // for a later call.
                if (strArrSplit != null && strArrSplit.length >= 2) {
                    value = strArrSplit[1];
                    getBuildId();
                    TimeUnit.values();
                    getBuildId();
                    value = value.replace("\"", "");
                    getBuildId();
                    Executors.defaultThreadFactory();
                    value = value.replace("]", "");
                    cache.put(key, value);
                }
            } else {
                // Values without '=' are stored unchanged.
                cache.put(key, value);
            }
        } else {
            // A null value is stored as null and still claims the key.
            cache.put(key, value);
        }
        getBuildId();
    }

    // Takes the text after the separator and restores escaped quotes and line breaks;
    // input that cannot be decoded is returned unchanged.
    public static String decodeBase64Parts(String encoded) {
        try {
            SystemClock.uptimeMillis();
            // Malformed Base64 throws IllegalArgumentException, which is caught below.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Parcel.obtain();
            // Bytes are turned into text with the platform default charset.
            String str = new String(bytes);
            getBuildId();
            noop("beē", "beē");
            // split takes a regex, but the separator has no metacharacters, so it matches
            // literally.
            String[] strArrSplit = str.split("beē");
            Thread.currentThread();
            // With no separator there is only one piece, and index 1 throws
            // ArrayIndexOutOfBoundsException, which leads to the unchanged return. Text after a
            // second separator is discarded.
            encoded = strArrSplit[1];
        } catch (Exception e) {
            getBuildId();
            return encoded;
        }
        System.currentTimeMillis();
        getBuildId();
        ViewConfiguration.getPressedStateDuration();
        getBuildId();
        noop("'", "'");
        // Turns each backslash-quote pair into a plain quote.
        encoded = encoded.replace("\\'", "'");
        Executors.defaultThreadFactory();
        getBuildId();
        noop("\\n", "\\n");
        getBuildId();
        noop("\n", "\n");
        // The two characters backslash and n become one newline, so a\nb written that way becomes
        // a, a line break, then b.
        encoded = encoded.replace("\\n", "\n");
        getBuildId();
        Runtime.getRuntime();
        getBuildId();
        Thread.currentThread();
        // Backslash-r pairs are removed outright rather than turned into carriage returns.
        encoded = encoded.replace("\\r", "");
        Runtime.getRuntime();
        getBuildId();
        return encoded;
    }

    /**
     * Ignores both arguments and has no effect.
     */
    public static void noop(String tag, String message) {
    }

    /**
     * Returns the same constant on every call and touches no state.
     */
    public static String getBuildId() {
        return "wc6ru8bqgbj4c_44po68fzuhf4sey5q";
    }
}
