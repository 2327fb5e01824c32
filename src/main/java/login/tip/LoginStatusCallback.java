package login.tip;

import app.auth.rpc.LoginResponse;

/**
 * Receives the sign-in state that LoginStatusService looked up, on the main thread.
 */
public interface LoginStatusCallback {
    void onLoginResponse(LoginResponse response);
}
