/*
 * Serializable outcome of a payment: a success flag plus either an error code and message or the
 * PaymentOrder, depending on which constructor built it. The fields the other constructor sets
 * stay null.
 */
package com.evernote.payment;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * 支付结果
 */
public class PaymentResult implements Serializable {

    /**
     * 是否支付成功
     */
    private boolean mSuccess;

    /**
     * 支付错误代码
     */
    private String mErrorCode;

    /**
     * 支付错误消息
     */
    private String mError;

    /**
     * 订单信息
     */
    private PaymentOrder paymentInfo;

    /**
     * Error form: paymentInfo stays null, so getPaymentInfo returns null for results built here.
     */
    public PaymentResult(boolean success, @Nullable String errorCode, @Nullable String error) {
        mSuccess = success;
        mErrorCode = errorCode;
        mError = error;
    }

    /**
     * Order form: errorCode and error stay null, so both getters return null.
     */
    public PaymentResult(boolean success, PaymentOrder paymentInfo) {
        mSuccess = success;
        this.paymentInfo = paymentInfo;
    }

    /**
     * 支付错误消息
     *
     * @return 支付错误消息
     */
    @Nullable
    public String getError() {
        return mError;
    }

    /**
     * 支付错误代码
     *
     * @return 支付错误代码
     */
    @Nullable
    public String getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public PaymentOrder getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * 是否支付成功
     *
     * @return 是否支付成功
     */
    public boolean getSuccess() {
        return mSuccess;
    }
}
