package operation;

import androidx.annotation.Nullable;

import edam.ErrorCode;

/**
 * The outcome of a service operation run in the background: a success, or the service's error
 * code (ConnectedAccountsPreferenceFragment joins it with other results before it updates the UI).
 */
public final class OperationResult {

    private static final OperationResult SUCCESS = new OperationResult(null);

    @Nullable
    private final ErrorCode error;

    private OperationResult(@Nullable ErrorCode error) {
        this.error = error;
    }

    public static OperationResult success() {
        return SUCCESS;
    }

    /** A failed operation; a null code counts as UNKNOWN, so that a failure never reads as a success. */
    public static OperationResult error(@Nullable ErrorCode error) {
        return new OperationResult(error != null ? error : ErrorCode.UNKNOWN);
    }

    /** The error code, or null when the operation succeeded. */
    @Nullable
    public ErrorCode getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
