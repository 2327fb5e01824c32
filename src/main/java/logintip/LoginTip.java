package logintip;

import login.tip.LoginStatusService;

/**
 * Looks up which sign-in an identity (email, phone number or user name) already has, so that a
 * sign-up page can offer to bind the existing account instead.
 */
public class LoginTip {
    private final LoginStatusService service = new LoginStatusService();

    public void check(String identity, final LoginTipCallback callback) {
        service.queryLoginStatus(identity, callback::onResult);
    }
}
