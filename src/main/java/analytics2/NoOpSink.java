/*
 * Shared, stateless Sink used by SessionTracker's default instance.
 */
package analytics2;

public final class NoOpSink implements SessionTracker.Sink {
    public static final NoOpSink INSTANCE = new NoOpSink();
    private NoOpSink() {}
}
