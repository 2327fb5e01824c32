package com.evernote.ui.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.evernote.RequestParams2;
import com.evernote.publicinterface.ProviderContract;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers the screens share: screen metrics and unit conversion, network and thread checks,
 * input checks for passwords and identities, clipboard, installed apps, QR codes and bitmap
 * sizes for sharing.
 */
public final class DisplayUtils {

    /** A runnable that does nothing, for callers that must hand back a runnable. */
    public static final Runnable EMPTY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
        }
    };

    /** Thrown when work needs the network and the device has no connection. */
    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    /** Outcome of validatePassword. The order is relied on: 0 valid, 1 required, 2 too short, 3 too long, 4 rejected. */
    public enum ValidationResult {
        VALID,
        EMPTY,
        TOO_SHORT,
        TOO_LONG,
        INVALID
    }

    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 64;

    /** The context whose network an instance watches; null for the static helpers' use. */
    private final Context monitoredContext;

    private DisplayUtils() {
        monitoredContext = null;
    }

    /**
     * A network monitor for a screen's presenter (the sharing presenters take one): isOffline() answers when they
     * are about to act.
     */
    public DisplayUtils(Context context) {
        monitoredContext = context.getApplicationContext();
    }

    /**
     * The email addresses of the accounts on the device (AccountManager), each once, in the order the
     * accounts are listed; the sign-up screen suggests the first. Empty when none is visible to the app.
     */
    public static List<String> getAccountEmails(Context context) {
        java.util.LinkedHashSet<String> emails = new java.util.LinkedHashSet<>();
        try {
            for (android.accounts.Account account : android.accounts.AccountManager.get(context).getAccounts()) {
                if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // No permission to list the accounts: nothing to suggest.
        }
        return new java.util.ArrayList<>(emails);
    }

    /** True when the device has no connected network now. */
    public boolean isOffline() {
        return isNetworkUnreachable(monitoredContext);
    }

    // region screen metrics

    /**
     * Brings the application's resources up to date with the display now in use (size, density, layout class),
     * so that the checks reading them (TabletUtils) answer for the current screen after a rotation or a window
     * change.
     */
    @SuppressWarnings("deprecation")
    public static void refresh() {
        android.app.Application app = android.app.ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        Resources resources = app.getResources();
        Configuration current = new Configuration(resources.getConfiguration());
        Configuration system = Resources.getSystem().getConfiguration();
        // Only the screen's fields: the app's own locale and font scale stay as they are.
        current.screenLayout = system.screenLayout;
        current.screenWidthDp = system.screenWidthDp;
        current.screenHeightDp = system.screenHeightDp;
        current.smallestScreenWidthDp = system.smallestScreenWidthDp;
        current.densityDpi = system.densityDpi;
        current.orientation = system.orientation;
        resources.updateConfiguration(current, Resources.getSystem().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int screenWidthDp() {
        return Resources.getSystem().getConfiguration().screenWidthDp;
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * getDensity());
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        float density = context != null ? context.getResources().getDisplayMetrics().density : getDensity();
        return Math.round(dp * density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / getDensity());
    }

    /** A tablet: the smallest side is 600 dp or more. */
    public static boolean isTablet(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet() {
        return isTablet(null);
    }

    public static boolean isMultiWindow(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    /** True when the view has the same padding on all four sides. */
    public static boolean isUniformPadding(View view) {
        int p = view.getPaddingLeft();
        return view.getPaddingTop() == p && view.getPaddingRight() == p && view.getPaddingBottom() == p;
    }

    // endregion

    // region network and threads

    /** True when the device has no connected network. */
    public static boolean isNetworkUnreachable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** True while the screen is on and the device takes input. */
    public static boolean isDeviceActive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /** True on a PC-class device (a desktop or laptop running Android apps). */
    public static boolean isPCDevices(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** For work that blocks (disk, database, network): fails when called on the main thread. */
    public static void assertNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }

    // endregion

    // region input checks

    /**
     * Checks a password, given trimmed and as typed. Leading or trailing blanks are rejected, so
     * that a whitespace-only entry is told apart from a real one.
     */
    public static ValidationResult validatePassword(String password, String typed) {
        if (password == null || password.length() == 0) {
            return ValidationResult.EMPTY;
        }
        if (typed != null && !password.equals(typed)) {
            return ValidationResult.INVALID;
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            return ValidationResult.TOO_SHORT;
        }
        if (password.length() > PASSWORD_MAX_LENGTH) {
            return ValidationResult.TOO_LONG;
        }
        return ValidationResult.VALID;
    }

    /**
     * A simple format check of a sign-in identity: 1 a valid user name or email address, 2 an
     * invalid user name, 3 an invalid email address (the identity holds an '@').
     */
    public static int checkIdentityFormat(String identity) {
        String id = identity == null ? "" : identity.trim();
        if (id.indexOf('@') >= 0) {
            return Patterns.EMAIL_ADDRESS.matcher(id).matches() ? 1 : 3;
        }
        return id.matches("[A-Za-z0-9][A-Za-z0-9_.\\-]{0,63}") ? 1 : 2;
    }

    /** Limits the text of the field to maxLength characters. */
    public static void setTextLimit(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    // endregion

    // region text and formatting

    /**
     * A new empty file in the app's temp folder (java.io.tmpdir, the app's cache folder on
     * Android); the name starts with [prefix] (at least "tmp_") and ends with [suffix] (".tmp" when
     * null).
     */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        String start = prefix == null || prefix.length() < 3 ? "tmp_" + (prefix == null ? "" : prefix) : prefix;
        return File.createTempFile(start, suffix);
    }

    public static File createTempFile() throws IOException {
        return createTempFile(null, null);
    }

    /** The file [name] in the app's temp folder (made first when [createDir]); the caller writes it. */
    public static File createCacheFile(String name, boolean createDir) {
        return new File(folder(new File(System.getProperty("java.io.tmpdir")), createDir), name);
    }

    /** The authority of the app's FileProvider (the manifest's provider, paths in xml/file_provider_paths). */
    public static final String FILE_PROVIDER_AUTHORITY = "com.obnevio";

    /**
     * A content URI, through the app's FileProvider, for a new JPEG image in the app's cache folder
     * "images" (made first when [createDir]): a camera, cropper or image editor writes its result
     * there and the caller reads it back.
     */
    public static Uri createImageUri(Context context, boolean createDir) {
        return createFileUri(context, "img_" + System.currentTimeMillis() + ".jpg", "image/jpeg", createDir);
    }

    /**
     * A content URI, through the app's FileProvider, for the file [name] in the app's cache folder
     * "images" (made first when [createDir]); a name without an extension gets the one of [mimeType].
     * Null when the provider does not serve the file.
     */
    public static Uri createFileUri(Context context, String name, String mimeType, boolean createDir) {
        String fileName = name;
        if (mimeType != null && name.indexOf('.') < 0) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                fileName = name + "." + extension;
            }
        }
        File file = new File(folder(new File(context.getCacheDir(), "images"), createDir), fileName);
        try {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The preference key under which an account keeps its storage key value. */
    public static String getStorageKey() {
        return "storage_key";
    }

    /** "512 B", "1.5 KB", "2.0 MB", "1.1 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The string resource filled in with the arguments; HTML markup in it is applied. */
    public static CharSequence getFormattedString(Context context, int resId, Object... args) {
        return Html.fromHtml(context.getString(resId, args));
    }

    /** "?,?,?" with one placeholder per value, for an SQL IN clause. */
    public static String inClausePlaceholders(Collection<?> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text's UTF-8 bytes in Base64, on one line. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static boolean isFileUri(String path) {
        return path != null && path.startsWith("file://");
    }

    public static boolean isLocalMediaUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean isImageUri(Uri uri) {
        return isMediaStoreUri(uri, "images");
    }

    public static boolean isVideoUri(Uri uri) {
        return isMediaStoreUri(uri, "video");
    }

    /** True for a provider URI of linked or business notes (linkednotes, alllinkednotes, businessnotes, ...). */
    public static boolean isLinkedUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        List<String> segments = ProviderContract.normalizeUri(uri).getPathSegments();
        if (segments.isEmpty()) {
            return false;
        }
        String first = segments.get(0);
        return first.startsWith("linked") || first.startsWith("alllinked") || first.contains("business");
    }

    /**
     * True for the provider URI of a resource saved in a note (resources/<guid>, linkedresources/<guid>,
     * notes/<guid>/resources/<hash>, linkednotes/...); a draft's or another app's URI is false.
     */
    public static boolean isSavedResourceUri(Uri uri) {
        if (uri == null || !ProviderContract.AUTHORITY.equals(uri.getAuthority())) {
            return false;
        }
        List<String> segments = ProviderContract.normalizeUri(uri).getPathSegments();
        if (segments.size() >= 2 && ("resources".equals(segments.get(0)) || "linkedresources".equals(segments.get(0)))) {
            return true;
        }
        return segments.size() >= 4 && ("notes".equals(segments.get(0)) || "linkednotes".equals(segments.get(0)))
                && "resources".equals(segments.get(2));
    }

    public static boolean isAudioUri(Uri uri) {
        return isMediaStoreUri(uri, "audio");
    }

    private static boolean isMediaStoreUri(Uri uri, String kind) {
        if (uri == null || !"content".equals(uri.getScheme()) || !MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 && kind.equals(segments.get(1));
    }

    // endregion

    // region device and apps

    /** e.g. "Google Pixel 7". */
    public static String getDeviceDescription() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(maker.toLowerCase(Locale.US))) {
            return model;
        }
        return (maker + " " + model).trim();
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when some activity on the device handles the intent. */
    public static boolean canStartActivity(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /** Puts the text on the clipboard; false when that failed. */
    public static boolean copyToClipboard(Context context, CharSequence text) {
        if (context == null || text == null) {
            return false;
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return false;
            }
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Cancels the app's notification [notificationId]; with [allAccounts], also the copies posted
     * per account (ids userId * 1000 + notificationId) that are still showing.
     */
    public static void clearNotification(Context context, int notificationId, boolean allAccounts) {
        android.app.NotificationManager nm =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.cancel(notificationId);
        if (allAccounts && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (android.service.notification.StatusBarNotification shown : nm.getActiveNotifications()) {
                if (shown.getId() > 1000 && shown.getId() % 1000 == notificationId) {
                    nm.cancel(shown.getTag(), shown.getId());
                }
            }
        }
    }

    /** True when the user has turned the app's notifications off. */
    public static boolean shouldSuppressNotifications(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** True when a dialog can't be shown over the activity: it is gone or on its way out. */
    public static boolean shouldSuppressDialog(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /** The place name (locality, else the first address line) at the coordinates, or null. */
    public static String getLocationName(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            if (address.getLocality() != null) {
                return address.getLocality();
            }
            return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The broadcast described by the params: name as action, extras as intent extras. */
    public static Intent toShareResult(RequestParams2 params) {
        Intent intent = new Intent(params.name);
        for (Map.Entry<String, Object> e : params.extras.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                intent.putExtra(e.getKey(), (String) v);
            } else if (v instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                intent.putExtra(e.getKey(), (Long) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(e.getKey(), (Boolean) v);
            } else if (v instanceof Serializable) {
                intent.putExtra(e.getKey(), (Serializable) v);
            }
        }
        return intent;
    }

    /** The broadcast telling the app that a share failed: the error's action with its note and reason. */
    public static Intent getErrorMessage(com.evernote.ShareError error) {
        return toShareResult(error);
    }

    // endregion

    // region bitmaps and QR codes

    /**
     * A QR code of the content, width x height pixels, in color on background. charset,
     * errorCorrection ("L", "M", "Q", "H") and margin (in modules) are optional.
     */
    public static Bitmap createQrCode(String content, int width, int height, String charset,
                                      String errorCorrection, String margin, int color, int background) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, charset != null && charset.length() > 0 ? charset : "UTF-8");
        if (errorCorrection != null && errorCorrection.length() > 0) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(errorCorrection));
        }
        if (margin != null && margin.length() > 0) {
            hints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? color : background;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The bitmap, scaled down evenly until its pixel data takes at most maxBytes. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxBytes) {
        if (bitmap == null || bitmap.getByteCount() <= maxBytes) {
            return bitmap;
        }
        double scale = Math.sqrt((double) maxBytes / bitmap.getByteCount());
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** The bitmap as JPEG bytes, lowering quality, then size, until they fit in maxBytes. */
    public static byte[] compressThumbnail(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) {
            return null;
        }
        Bitmap current = bitmap;
        while (true) {
            for (int quality = 90; quality >= 10; quality -= 10) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxBytes) {
                    return out.toByteArray();
                }
            }
            if (current.getWidth() <= 1 || current.getHeight() <= 1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, 10, out);
                return out.toByteArray();
            }
            current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
        }
    }

    // endregion

    // region audio

    /**
     * The file a whole recording is written to: [name]'s base name (its last path part without the
     * extension; a new "rec_<time>" when empty) with [extension], in [name]'s own folder when it is
     * a path, else in "recordings" under the app's temp folder (made first when [createDir]). A
     * null [extension] means "mp3", what the real-time recorder (below API 29) encodes.
     */
    public static String getRecordFilePath(String name, boolean createDir, String extension) {
        return new File(recordingDir(name, createDir),
                recordingBaseName(name) + "." + (extension == null ? "mp3" : extension)).getAbsolutePath();
    }

    /** The path of a new recording, "rec_<time>.<extension>" under the recordings folder (made first). */
    public static String createAudioFilePath(String extension) {
        return getRecordFilePath(null, true, extension);
    }

    /**
     * A new segment of the recording [name] (below API 24 each start or resume records one, and
     * stop merges them): the base name and the start time, ".seg", in the same folder.
     */
    public static String getSegmentFilePath(String name, boolean createDir) {
        return new File(recordingDir(name, createDir),
                recordingBaseName(name) + "_" + System.currentTimeMillis() + ".seg").getAbsolutePath();
    }

    private static File recordingDir(String name, boolean create) {
        File parent = name == null ? null : new File(name).getParentFile();
        return folder(parent != null ? parent : new File(System.getProperty("java.io.tmpdir"), "recordings"), create);
    }

    /** [dir], made first when [create] and missing. */
    private static File folder(File dir, boolean create) {
        if (create && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String recordingBaseName(String name) {
        String base = name == null ? "" : new File(name).getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        return base.isEmpty() ? "rec_" + System.currentTimeMillis() : base;
    }

    /**
     * Joins the recorded segments, in order, into one audio file: each segment's samples follow
     * the previous one's on the time line. The segments must share one audio format.
     */
    public static void mergeAudioFiles(File output, List<File> segments) throws IOException {
        if (segments == null || segments.isEmpty()) {
            return;
        }
        MediaMuxer muxer = null;
        int track = -1;
        long offsetUs = 0;
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (File segment : segments) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(segment.getAbsolutePath());
                    int audioTrack = -1;
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("audio/")) {
                            audioTrack = i;
                            break;
                        }
                    }
                    if (audioTrack < 0) {
                        continue;
                    }
                    extractor.selectTrack(audioTrack);
                    if (muxer == null) {
                        muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        track = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                        muxer.start();
                    }
                    long lastUs = 0;
                    long stepUs = 0;
                    while (true) {
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            break;
                        }
                        long sampleUs = extractor.getSampleTime();
                        if (sampleUs > lastUs) {
                            stepUs = sampleUs - lastUs;
                        }
                        lastUs = sampleUs;
                        info.set(0, size, offsetUs + lastUs, extractor.getSampleFlags());
                        muxer.writeSampleData(track, buffer, info);
                        extractor.advance();
                    }
                    offsetUs += lastUs + Math.max(stepUs, 1);
                } finally {
                    extractor.release();
                }
            }
        } finally {
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
        }
    }

    // endregion
}
