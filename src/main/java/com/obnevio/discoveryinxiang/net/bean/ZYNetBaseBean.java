package com.obnevio.discoveryinxiang.net.bean;

/**
 * Base of the special-notebook API replies: the body's result code, plus the HTTP status that
 * ProfileRequest sets before posting the bean on RxBus (not part of the body).
 */
public class ZYNetBaseBean {
    private int code;
    private transient int httpCode;

    public int getCode() {
        return code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
