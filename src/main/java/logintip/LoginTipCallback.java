package logintip;

import app.auth.rpc.LoginResponse;

/**
 * Receives, on the main thread, the sign-in state LoginTip looked up for an identity.
 */
public interface LoginTipCallback {
    void onResult(LoginResponse response);
}
