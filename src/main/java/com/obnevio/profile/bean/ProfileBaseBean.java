package com.obnevio.profile.bean;

/**
 * Base of the sharing and contacts responses that ProfilePresenter posts on the bus. httpCode is
 * set by the presenter: the HTTP status, or a local marker (404, 500) when no request was made.
 */
public class ProfileBaseBean {

    private transient int httpCode;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
