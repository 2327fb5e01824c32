package bridge;

/**
 * A synced task item (Task, TaskList) that tells when it was last changed on this client.
 */
public interface CeJsBridge {
    long getUpdateTime();
}
