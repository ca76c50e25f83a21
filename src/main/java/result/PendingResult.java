package result;

import java.util.concurrent.CompletableFuture;

/** A result that ActionTask kind 6 completes. */
public final class PendingResult extends CompletableFuture<ResultValue> {
}
