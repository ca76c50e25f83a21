package testutil;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits for work on other threads, running the main looper meanwhile. */
public final class Await {
    private Await() {
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after a failed check, so a condition already true returns
        // at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Main-looper tasks run only here, so work posted back to the main thread completes
            // while waiting.
            ShadowLooper.idleMainLooper();
        }
    }
}
