/*
 * Turns wallet orders and transcription states into display text and colours. Status codes map to
 * string resources, amounts held in hundredths become two-decimal strings with a sign and unit,
 * seconds become hh:mm:ss, and epoch millis become dates. The three formatters are static and
 * built when the class loads, the date ones from string resources, so the app context must be
 * available by then. isBalanceOrder picks the unit in formatAmount, whose sign check applies the
 * same pay-type rule.
 */
package wallet;

import android.graphics.Color;

import com.evernote.Evernote;
import com.obnevio.R;
import com.obnevio.utils.DarkModeUtils;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class OrderFormatter {
    private static DecimalFormat priceFormat = new DecimalFormat("0.00");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Evernote.getAppContext().getString(R.string.time_format));
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(Evernote.getAppContext().getString(R.string.time_format_no_hour));

    /**
     * Pads to two digits: 5 gives "05", 0 gives "00" and 12 stays "12"; values of 100 or more are
     * not cut.
     */
    private static String padZero(int i) {
        String valueOf = String.valueOf(i);
        return i / 10 > 0 ? valueOf : "0".concat(valueOf);
    }

    /**
     * i is compared with ConvertStatus ordinals, so it must follow the enum's declaration order;
     * an unmatched value gives an empty string.
     */
    public static String getConvertStatusText(int i) {
        if (i == ConvertStatus.COMPLETE.ordinal()) {
            return Evernote.getAppContext().getResources().getString(R.string.transcribing_suc);
        }
        if (i == ConvertStatus.CONVERTING.ordinal()) {
            return Evernote.getAppContext().getResources().getString(R.string.transcribing);
        }
        if (i == ConvertStatus.CONVERT_FAILED.ordinal()) {
            return Evernote.getAppContext().getResources().getString(R.string.transcribing_failed);
        }
        return "";
    }

    /**
     * Unmatched values return -1, which as an ARGB int is opaque white.
     */
    public static int getConvertStatusColor(int i) {
        if (i == ConvertStatus.COMPLETE.ordinal()) {
            return Color.parseColor("#97A0B1");
        }
        if (i == ConvertStatus.CONVERTING.ordinal()) {
            return Color.parseColor(DarkModeUtils.isDarkMode() ? "#ff009a3d" : "#ff00b548");
        } else if (i == ConvertStatus.CONVERT_FAILED.ordinal()) {
            return Color.parseColor("#F76033");
        } else {
            return -1;
        }
    }

    /**
     * i is in seconds. For example, 3725 gives 3725000 ms, which is 1 hour with 125000 ms left,
     * then 2 minutes and 5 seconds, so "01:02:05". Hours are not wrapped at 24.
     */
    public static String formatDuration(int i) {
        long millis = i * 1000L;
        int hours = (int) (millis / 3600000);
        long rest = millis - (((long) hours) * 3600000);
        int minutes = (int) (rest / 60000);
        int seconds = (int) ((rest % 60000) / 1000);
        StringBuilder sb = new StringBuilder();
        sb.append(padZero(hours));
        sb.append(":");
        sb.append(padZero(minutes));
        sb.append(":");
        sb.append(padZero(seconds));
        return sb.toString();
    }

    /**
     * Deposits always count. Purchases count only when paid with one of the two BALANCE types or
     * with any type whose name starts with BALANCE_PAY_WITH; a null payType does not count, and no
     * other order type counts either.
     */
    public static boolean isBalanceOrder(Order order) {
        if (order.orderType == OrderType.BALANCE_DEPOSIT) {
            return true;
        }
        if (order.orderType != OrderType.PURCHASE_PRODUCT) {
            return false;
        }
        PayType payType = order.payType;
        if (payType == PayType.BALANCE_NON_ITUNES || payType == PayType.BALANCE_ITUNES) {
            return true;
        }
        if (payType == null || !payType.name().startsWith("BALANCE_PAY_WITH")) {
            return false;
        }
        return true;
    }

    public static String formatAmount(Order order) {
        StringBuilder sb = new StringBuilder();
        boolean isBalanceOrder = isBalanceOrder(order);
        // Only paid deposits get "+ " and only paid balance purchases get "- "; all other orders,
        // unpaid ones included, get no sign.
        if (order.status == OrderStatus.PAID && order.orderType == OrderType.BALANCE_DEPOSIT) {
            sb.append('+');
            sb.append(' ');
        } else if (order.status == OrderStatus.PAID && order.orderType == OrderType.PURCHASE_PRODUCT) {
            PayType payType = order.payType;
            if (payType == PayType.BALANCE_ITUNES || payType == PayType.BALANCE_NON_ITUNES || (payType != null && payType.name().startsWith("BALANCE_PAY_WITH"))) {
                sb.append('-');
                sb.append(' ');
            }
        }
        // displayChange is divided by 100 and shown with two decimals, so 1999 gives "19.99";
        // balance orders put the coin unit after the number, others a fixed character before it.
        if (isBalanceOrder) {
            sb.append(priceFormat.format(order.displayChange * 1.0f / 100.0f));
            sb.append(Evernote.getAppContext().getString(R.string.ever_coin));
        } else {
            sb.append("\uffe5");
            sb.append(priceFormat.format(order.displayChange * 1.0f / 100.0f));
        }
        return sb.toString();
    }

    public static int getAmountColor(Order order) {
        // Paid deposits use one colour pair and every other order uses another, with each pair
        // switching on dark mode.
        return Color.parseColor((order.status != OrderStatus.PAID || order.orderType != OrderType.BALANCE_DEPOSIT) ? DarkModeUtils.isDarkMode() ? "#ffffffff" : "#ff333333" : DarkModeUtils.isDarkMode() ? "#ff009a3d" : "#ff00b548");
    }

    public static String getOrderStatusText(OrderStatus orderStatus) {
        if (orderStatus == OrderStatus.UNPAID) {
            return Evernote.getAppContext().getResources().getString(R.string.order_processing);
        }
        if (orderStatus == OrderStatus.FAILED) {
            return Evernote.getAppContext().getResources().getString(R.string.order_failed);
        }
        if (orderStatus == OrderStatus.EXPIRED) {
            return Evernote.getAppContext().getResources().getString(R.string.order_expired);
        }
        if (orderStatus == OrderStatus.PAID) {
            return Evernote.getAppContext().getResources().getString(R.string.order_succeed);
        }
        // Any other status, null included, yields an empty string.
        return orderStatus == OrderStatus.REFUND ? Evernote.getAppContext().getResources().getString(R.string.order_refunded) : "";
    }

    public static String formatDateTime(long time) {
        // time is in epoch milliseconds, and the pattern comes from the time_format resource;
        // formatDate uses time_format_no_hour instead.
        return dateTimeFormat.format(Long.valueOf(time));
    }

    public static String formatDate(long time) {
        return dateFormat.format(Long.valueOf(time));
    }

    /**
     * i is in hundredths: 1999 gives "19.99" and 5 gives "0.05".
     */
    public static String formatPrice(int i) {
        return priceFormat.format(i * 1.0f / 100.0f);
    }
}
