package app.device.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.net.ConnectivityManagerCompat;

import com.evernote.android.job.JobRequest;

/**
 * Collect information about the battery, charging and network state of this device.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DeviceStateUtils {

    /**
     * Get the current information about the device's battery.
     *
     * @param context The {@link Context} to use
     * @return A {@link BatteryStatus} object with the current status.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static BatteryStatus getBatteryStatus(Context context) {
        // Passing a null receiver registers nothing. It only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so nothing has to be unregistered.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return BatteryStatus.DEFAULT;
        }

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The result is a fraction, for example level 42 and scale 100 give 0.42. If both extras
        // are missing, -1 / -1 gives 1.0, which reads as full.
        float percent = (float) level / (float) scale;

        // EXTRA_PLUGGED is 0 when on battery. Plug types other than the three listed below count
        // as not charging.
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // BATTERY_PLUGGED_WIRELESS needs API 17, which is why the method carries
        // @TargetApi(JELLY_BEAN_MR1).
        boolean charging = status == BatteryManager.BATTERY_PLUGGED_AC
                || status == BatteryManager.BATTERY_PLUGGED_USB
                || status == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        return new BatteryStatus(charging, percent);
    }

    /**
     * Get the current {@link JobRequest.NetworkType} at best guess.
     *
     * @param context The {@link Context} to use
     * @return The current {@link JobRequest.NetworkType}
     */
    @NonNull
    public static JobRequest.NetworkType getNetworkType(@NonNull Context context) {
        boolean notRoaming;
        boolean notMetered;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo;

        // Any failure reading the active network falls back to ANY instead of propagating.
        try {
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return JobRequest.NetworkType.ANY;
        }

        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            // Not connected, considered as ANY network for now.
            return JobRequest.NetworkType.ANY;
        }

        // The metered check runs before the roaming check, so an unmetered network reports
        // UNMETERED even while roaming.
        notMetered = !ConnectivityManagerCompat.isActiveNetworkMetered(cm);
        if (notMetered) {
            // Network is un-metered, no further checks required.
            return JobRequest.NetworkType.UNMETERED;
        }

        // From API P the roaming state comes from NetworkCapabilities. Earlier releases use
        // NetworkInfo.isRoaming().
        notRoaming = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                ? !networkInfo.isRoaming()
                : hasNetworkCapabilitiesP(cm, networkInfo);
        if (notRoaming) {
            // Not roaming, network is metered
            return JobRequest.NetworkType.NOT_ROAMING;
        }

        // Roaming on a metered network.
        return JobRequest.NetworkType.CONNECTED;
    }

    // Whether the active network is not roaming; falls back to the network info if the capabilities can't be read.
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean hasNetworkCapabilitiesP(@NonNull ConnectivityManager cm, @NonNull NetworkInfo networkInfo) {
        // A null active network or null capabilities throws here. The catch then falls back to
        // NetworkInfo.isRoaming().
        try {
            return cm.getNetworkCapabilities(cm.getActiveNetwork())
                    .hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        } catch (Exception e) {
            return !networkInfo.isRoaming();
        }
    }
}
