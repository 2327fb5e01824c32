/*
 * Shared, stateless Reporter used by SessionTracker's default instance.
 */
package analytics2;

public final class NoOpReporter implements SessionTracker.Reporter {
    public static final NoOpReporter INSTANCE = new NoOpReporter();
    private NoOpReporter() {}
}
