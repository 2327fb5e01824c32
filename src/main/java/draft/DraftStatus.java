package draft;

/**
 * How a draft save ended: its state code (callers go on after 1 and 2, share and view after 2
 * and 3) and, when it failed, the message to
 * show the user.
 */
public final class DraftStatus {
    public final int state;
    public final String errorMessage;

    public DraftStatus(int state, String errorMessage) {
        this.state = state;
        this.errorMessage = errorMessage;
    }
}
