/*
 * Static helpers that undo a two-step text encoding: Base64-decode, keep the segment after a
 * marker, then unescape quotes, newlines and carriage returns. decodeValue and decodeSegment
 * differ only in their marker string, and decode simply forwards to decodeValue. Any decoding or
 * splitting failure returns the input unchanged, so text that is not encoded passes through as is.
 * Both activities run their own outer decoder first and then call decodeValue on the result.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public class StringDecoder {

    public StringDecoder() {
        getTag();
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes quotes, newlines and
    // carriage returns; returns the input unchanged if it cannot be decoded this way.
    public static String decodeValue(String raw) {
        String cleaned;
        try {
            Collections.emptyList();
            // Malformed Base64 throws and is caught, which returns raw unchanged.
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            String decoded = new String(bytes);
            getTag();
            // Index 1 is the segment between the first and second marker; if the marker is absent,
            // the array has one element and the access throws into the catch.
            cleaned = decoded.split("\u01d4\u01dc\u0103")[1];
        } catch (Exception e) {
            getTag();
            return raw;
        }
        getTag();
        noop("\\'", "\\'");
        getTag();
        Collections.emptyList();
        String withQuotes = cleaned.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        getTag();
        noop("\\n", "\\n");
        getTag();
        Resources.getSystem();
        String withNewlines = withQuotes.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        getTag();
        Collections.emptyList();
        getTag();
        Locale.getDefault();
        // Escaped \r sequences are removed, not turned into carriage returns, after the quote and
        // newline replacements.
        String result = withNewlines.replace("\\r", "");
        SystemClock.elapsedRealtime();
        getTag();
        return result;
    }

    // The outer layer that the other classes call: the same decoding as decodeValue.
    public static String decode(String raw) {
        return decodeValue(raw);
    }

    // Same decoding as decodeValue, with a different marker.
    public static String decodeSegment(String raw) {
        String cleaned;
        try {
            Executors.defaultThreadFactory();
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(bytes);
            getTag();
            Parcel.obtain();
            // Only this marker differs from decodeValue; input split on the other marker comes
            // back unchanged here unless it also contains this one.
            String[] parts = decoded.split("\u00f9\u01d4\u0103");
            SystemClock.uptimeMillis();
            cleaned = parts[1];
        } catch (Exception e) {
            getTag();
            return raw;
        }
        Thread.yield();
        getTag();
        noop("\\'", "\\'");
        getTag();
        System.nanoTime();
        String withQuotes = cleaned.replace("\\'", "'");
        getTag();
        noop("\\n", "\\n");
        getTag();
        noop("\n", "\n");
        String withNewlines = withQuotes.replace("\\n", "\n");
        getTag();
        noop("\\r", "\\r");
        getTag();
        noop("", "");
        // The same three replacements in the same order as decodeValue, so both methods unescape
        // identically.
        String result = withNewlines.replace("\\r", "");
        Thread.yield();
        getTag();
        return result;
    }

    public static String getTag() {
        return "lf3pnm2ltzgb6skrxnn2y1sf0uuln5qjed5uv2";
    }

    public static void noop(String message, String hint) {}
}
