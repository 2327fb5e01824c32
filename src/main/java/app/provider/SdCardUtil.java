package app.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.obnevio.R;

/**
 * The state of the external storage (the SD card) that notes may be kept on: whether it can be
 * used, the message to show when it can't, the broadcasts that tell of its changes, and the two
 * dialogs the screens show (the card is being checked; the card can't be used).
 */
public final class SdCardUtil {

    private static final String[] MEDIA_ACTIONS = {
            Intent.ACTION_MEDIA_REMOVED,
            Intent.ACTION_MEDIA_UNMOUNTED,
            Intent.ACTION_MEDIA_BAD_REMOVAL,
            Intent.ACTION_MEDIA_EJECT,
            Intent.ACTION_MEDIA_SHARED,
            Intent.ACTION_MEDIA_NOFS,
            Intent.ACTION_MEDIA_UNMOUNTABLE,
    };

    private SdCardUtil() {
    }

    public static boolean isMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAvailable(Context context) {
        return isMounted(context);
    }

    /** The storage state as Android names it ("mounted", "checking", "removed", ...). */
    public static String getStatus(Context context) {
        return Environment.getExternalStorageState();
    }

    /**
     * Null while the card can be used; otherwise what to tell the user: the checking_sdcard text
     * while Android checks the card, else why it can't be used.
     */
    public static String getMountError(Context context) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return context.getString(R.string.checking_sdcard);
        }
        if (Environment.MEDIA_SHARED.equals(state)) {
            return context.getString(R.string.sdcard_shared);
        }
        return context.getString(R.string.sdcard_unavailable);
    }

    public static String getSdCardStatus(Context context) {
        return getMountError(context);
    }

    public static String getSdCardState(Context context) {
        return getMountError(context);
    }

    /** A broadcast that the card went away or can no longer be used. */
    public static boolean isSdCardEvent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        for (String action : MEDIA_ACTIONS) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Registers receiver for the card's broadcasts (those isSdCardEvent tells). */
    public static void registerMountReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (String action : MEDIA_ACTIONS) {
            filter.addAction(action);
        }
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
    }

    public static void registerSdCardReceiver(Context context, BroadcastReceiver receiver) {
        registerMountReceiver(context, receiver);
    }

    /** The card can't be used: why, with a button that closes the dialog. */
    public static Dialog buildSdErrorDialog(Activity activity) {
        String message = getMountError(activity);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.sdcard_error_title)
                .setMessage(message != null ? message : activity.getString(R.string.sdcard_unavailable))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static Dialog createSdErrorDialog(Activity activity) {
        return buildSdErrorDialog(activity);
    }

    /** Android is checking the card: a progress dialog the user can't close. */
    public static Dialog buildCheckingSdDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.checking_sdcard));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createSdCardDialog(Activity activity) {
        return buildCheckingSdDialog(activity);
    }
}
