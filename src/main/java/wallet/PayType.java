/*
 * Payment methods, each tied to a fixed integer code, with a lookup from code back to constant.
 */
package wallet;

public enum PayType {
    ALIPAY_WEB(0),
    ALIPAY_APP(1),
    ALIPAY_H5(2),
    WXPAY_WEB(3),
    WXPAY_APP(4),
    WXPAY_H5(5),
    WXPAY_OFF(6),
    BALANCE_NON_ITUNES(7),
    BALANCE_ITUNES(8),
    ALIPAY(9),
    WXPAY(10),
    ITUNES_PAY(11),
    ALIPAY_WEB_RECURRING(14),
    ALIPAY_APP_RECURRING(15),
    ALIPAY_H5_RECURRING(16),
    WXPAY_WEB_RECURRING(17),
    WXPAY_APP_RECURRING(18),
    WXPAY_H5_RECURRING(19),
    WXPAY_APP_SCANNER(20),
    ALIPAY_APP_SCANNER(21),
    BALANCE_PAY_WITH_ALIPAY_WEB_SIGN(22),
    BALANCE_PAY_WITH_ALIPAY_APP_SIGN(23),
    BALANCE_PAY_WITH_ALIPAY_H5_SIGN(24),
    BALANCE_PAY_WITH_WXPAY_WEB_SIGN(25),
    BALANCE_PAY_WITH_WXAPY_APP_SIGN(26),
    BALANCE_PAY_WITH_WXPAY_H5_SIGN(27),
    PRESENT(28),
    WXPAY_PAY_WITH_WXAPY_APP_SIGN(32);
    
    private final int payType;

    private PayType(int i) {
        this.payType = i;
    }

    /**
     * Linear search over all constants; codes with no constant, such as 12 or 29, fall back to
     * ALIPAY rather than null.
     */
    public static PayType getByValue(int i) {
        for (PayType type : values()) {
            if (type.payType == i) {
                return type;
            }
        }
        return ALIPAY;
    }

    /**
     * Returns the declared code, not the ordinal; for example, WXPAY_PAY_WITH_WXAPY_APP_SIGN has
     * ordinal 27 but code 32.
     */
    public int payType() {
        return this.payType;
    }
}
