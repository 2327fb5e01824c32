package com.obnevio.wallet.request.reply.model;

/**
 * One recharge option: prices in cents, an optional display text for the coins and a promotion name.
 */
public class BalanceDeposite {
    public String productCode;
    public int productValue;
    public int unitPrice;
    public String everCoinDisplay;
    public String promotionName;
    public boolean defaultSelected;
}
