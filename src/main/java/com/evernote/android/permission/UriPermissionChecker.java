package com.evernote.android.permission;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether opening the files that an intent hands over (a shared note, an ENEX to import)
 * needs the storage permission, so that the screen asks for it first.
 */
public final class UriPermissionChecker {

    private UriPermissionChecker() {
    }

    /**
     * True when the uri can only be read (modeFlags: Intent.FLAG_GRANT_READ_URI_PERMISSION, or
     * WRITE) with the storage permission and that permission is not granted: a file outside the
     * app's own directories, or a content uri of another app that gave no grant for it.
     */
    public static boolean requiresStorageForUri(@NonNull Context context, @Nullable Uri uri, int modeFlags) {
        if (uri == null || PermissionHelper.getInstance().isGranted(Permission.STORAGE)) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            return path != null && !isInAppDirectory(context, new File(path));
        }
        if ("content".equals(scheme)) {
            ProviderInfo provider = uri.getAuthority() == null ? null
                    : context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            if (provider != null && context.getPackageName().equals(provider.packageName)) {
                return false;
            }
            return context.checkUriPermission(uri, Process.myPid(), Process.myUid(), modeFlags)
                    != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * {@link #requiresStorageForUri} for any of the intent's uris: its data, its EXTRA_STREAM
     * (one or a list) and its clip data.
     */
    public static boolean requiresStorageForIntent(@NonNull Context context, @Nullable Intent intent, int modeFlags) {
        if (intent == null) {
            return false;
        }
        for (Uri uri : urisOf(intent)) {
            if (requiresStorageForUri(context, uri, modeFlags)) {
                return true;
            }
        }
        return false;
    }

    private static List<Uri> urisOf(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            uris.add((Uri) stream);
        } else if (stream instanceof List) {
            for (Object item : (List<?>) stream) {
                if (item instanceof Uri) {
                    uris.add((Uri) item);
                }
            }
        }
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        return uris;
    }

    private static boolean isInAppDirectory(Context context, File file) {
        List<File> appDirs = new ArrayList<>();
        appDirs.add(context.getFilesDir().getParentFile());
        appDirs.add(context.getCacheDir());
        File externalFiles = context.getExternalFilesDir(null);
        if (externalFiles != null) {
            appDirs.add(externalFiles.getParentFile());
        }
        try {
            String path = file.getCanonicalPath();
            for (File dir : appDirs) {
                if (dir != null && path.startsWith(dir.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }
}
