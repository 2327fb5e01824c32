package listeners;

/**
 * Told once whether an asked-for change (such as checking a file in the album picker) went through.
 */
public interface ResultCallback {
    void onResult(boolean isSuccess);
}
