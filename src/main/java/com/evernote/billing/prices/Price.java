package com.evernote.billing.prices;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The price of one store product, as the store shows it (for example "$19.99" or "19,99 €").
 * The helpers work on the number inside that text, so they serve every kind of price.
 */
public abstract class Price implements java.io.Serializable {

    /** The amount inside a price text: digits with group and decimal separators. */
    private static final Pattern AMOUNT = Pattern.compile("\\d[\\d.,\\u00a0' ]*\\d|\\d");

    public abstract String getProductSku();

    public abstract String getCurrencyCode();

    /** The price as the store formats it, currency sign included. */
    public abstract String getPriceString();

    /**
     * True when the map is not empty and holds a price for each of the given SKUs (for none given,
     * any price will do).
     */
    public static boolean isValidMap(Map<String, Price> prices, String... skus) {
        if (prices == null || prices.isEmpty()) {
            return false;
        }
        if (skus != null) {
            for (String sku : skus) {
                if (prices.get(sku) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A twelfth of a yearly price, in the yearly price's own format ("$23.88" gives "$1.99"). The
     * yearly text is returned as it is when it holds no amount; null without a yearly price.
     */
    public static String getPerMonthPriceOfYearlyPrice(Price yearlyPrice) {
        if (yearlyPrice == null) {
            return null;
        }
        String text = yearlyPrice.getPriceString();
        Matcher m = text == null ? null : AMOUNT.matcher(text);
        if (m == null || !m.find()) {
            return text;
        }
        BigDecimal amount = parse(m.group());
        char decimal = decimalSeparator(m.group());
        String monthly = amount.divide(BigDecimal.valueOf(12), 2, RoundingMode.HALF_UP).toPlainString();
        if (decimal != '.') {
            monthly = monthly.replace('.', decimal);
        }
        return text.substring(0, m.start()) + monthly + text.substring(m.end());
    }

    /**
     * How much the yearly price saves against twelve monthly ones, as a whole percentage ("17%").
     * Empty when either price has no amount or the yearly price saves nothing.
     */
    public static String getYearlySavings(Price monthlyPrice, Price yearlyPrice) {
        BigDecimal monthly = amountOf(monthlyPrice);
        BigDecimal yearly = amountOf(yearlyPrice);
        if (monthly == null || yearly == null || monthly.signum() <= 0) {
            return "";
        }
        BigDecimal twelveMonths = monthly.multiply(BigDecimal.valueOf(12));
        int percent = twelveMonths.subtract(yearly).multiply(BigDecimal.valueOf(100))
                .divide(twelveMonths, 0, RoundingMode.HALF_UP).intValue();
        return percent > 0 ? percent + "%" : "";
    }

    private static BigDecimal amountOf(Price price) {
        String text = price == null ? null : price.getPriceString();
        Matcher m = text == null ? null : AMOUNT.matcher(text);
        return m != null && m.find() ? parse(m.group()) : null;
    }

    /**
     * The decimal separator is a '.' or ',' followed by one or two digits at the end; every other
     * separator groups thousands.
     */
    private static char decimalSeparator(String amount) {
        int last = Math.max(amount.lastIndexOf('.'), amount.lastIndexOf(','));
        if (last >= 0 && amount.length() - last - 1 <= 2) {
            return amount.charAt(last);
        }
        return '.';
    }

    private static BigDecimal parse(String amount) {
        int last = Math.max(amount.lastIndexOf('.'), amount.lastIndexOf(','));
        boolean hasDecimals = last >= 0 && amount.length() - last - 1 <= 2;
        String whole = hasDecimals ? amount.substring(0, last) : amount;
        String digits = whole.replaceAll("\\D", "");
        if (hasDecimals) {
            digits = digits + "." + amount.substring(last + 1);
        }
        return new BigDecimal(digits.isEmpty() ? "0" : digits);
    }
}
