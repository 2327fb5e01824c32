/*
 * Shared, stateless Logger2 used by SessionTracker's default instance.
 */
package analytics2;

public final class NoOpLogger implements SessionTracker.Logger2 {
    public static final NoOpLogger INSTANCE = new NoOpLogger();
    private NoOpLogger() {}
}
