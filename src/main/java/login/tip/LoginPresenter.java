package login.tip;

import logging2.Logger2;

/**
 * Base of the sign-in presenters. Its logger is shared by the presenters and the requests they
 * send.
 */
public abstract class LoginPresenter {
    protected static final Logger2 logger = Logger2.forClass(LoginPresenter.class);
}
