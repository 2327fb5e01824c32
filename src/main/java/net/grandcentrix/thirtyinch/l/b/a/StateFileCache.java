package net.grandcentrix.thirtyinch.l.b.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.evernote.android.state.StateSaver;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;
import net.grandcentrix.thirtyinch.l.Cacheable;

/**
 * Saves and restores presenters as files from your apps cache directory.
 */
public class StateFileCache implements Cacheable {

    private final File cacheDir;

    /**
     * Cache files are named key + "--" + save time in milliseconds. Files older than 14 days are
     * deleted, and anything that does not parse is skipped.
     */
    private final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            // delay by 10 seconds
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(10));

            final File[] files = cacheDir.listFiles();
            // The directory may not exist yet, since nothing here creates it. Then listFiles gives
            // null.
            if (files == null || files.length == 0) {
                // nothing to do
                return;
            }

            final long now = System.currentTimeMillis();

            for (File file : files) {
                try {
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }

                    // split of the timestamp string
                    final String[] split = file.getName().split("--");
                    // timestamp part must exist
                    if (split.length != 2) {
                        // A key that itself contains "--" splits into more than two parts. Such
                        // files are never removed by this task.
                        continue;
                    }
                    final long createdAt = Long.parseLong(split[1]);
                    // Example: saved at 1,000,000 ms, the file is deleted once now is past
                    // 1,000,000 + 1,209,600,000 ms.
                    if (createdAt + TimeUnit.DAYS.toMillis(14) < now) {
                        b.b(file);
                    }
                } catch (Exception ignored) {
                }

            }
        }
    };

    private final ExecutorService executor;

    public StateFileCache(@NonNull final Context context) {
        this.cacheDir = new File(context.getCacheDir(), "TiPresenter");
        // One worker thread runs cleanup, save and remove strictly in submission order. Cleanup
        // runs first, so it delays later saves by at least 10 seconds.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(cleanupTask);
    }

    /**
     * Find a file in the cache directory
     *
     * @param keyedFileName the files name starts with this
     * @return the file or null, if not present
     */
    private File findFile(@NonNull final String keyedFileName) {
        final File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The name must be exactly the key, then "--" and the timestamp.
                return pathname.isFile() && pathname.exists() && pathname.getName().startsWith(keyedFileName)
                        && pathname.getName().lastIndexOf("--") == keyedFileName.length();
            }
        });
        // Null when no file matches, and also when several do.
        return files != null && files.length == 1 ? files[0] : null;
    }

    public void remove(@NonNull final String forKey) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Looked up on the worker, so a remove queued after a save sees that save's file.
                final File file = findFile(forKey);
                if (file != null) {
                    try {
                        b.b(file);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }


    @NonNull
    public <V extends TiView, P extends TiPresenter<V>> P restore(@NonNull final P presenter, @NonNull final String forKey) {
        // Runs on the caller's thread and does not wait for queued save or remove tasks.
        final File presenterFile = findFile(forKey);

        if (presenterFile == null) {
            // With no cached file, or on any failure below, the presenter comes back unchanged.
            return presenter;
        }

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(presenterFile);
            // The int cast assumes the file is under 2 GB.
            int len = (int) presenterFile.length();
            byte[] buffer = new byte[len];
            int p = 0;

            // a single read may not fill the whole buffer
            while (true) {
                // Example: 1000 bytes read as 600 then 400 ends with p = 1000.
                int read = fileInputStream.read(buffer, p, len - p);
                if (read < 0)
                    break; //EOF

                p += read;
                if (p >= len)
                    break; //finished reading
            }

            //test if all bytes were read if not create a truncated array
            if (p != len)
                buffer = Arrays.copyOf(buffer, p);

            // close stream before restoring
            b.a(fileInputStream);

            // create Bundle from bytes.
            final Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
            final Parcel parcel = Parcel.obtain();
            parcel.unmarshall(buffer, 0, buffer.length);
            // unmarshall leaves the position at the end; without the reset createFromParcel would
            // read nothing.
            parcel.setDataPosition(0);
            final Bundle bundle = creator.createFromParcel(parcel);
            parcel.recycle();
            // Lets StateSaver load app classes stored in the bundle.
            bundle.setClassLoader(getClass().getClassLoader());

            // bundle to presenter
            StateSaver.restoreInstanceState(presenter, bundle);
        } catch (Exception ignored) {
        } finally {
            b.a(fileInputStream);
        }
        return presenter;
    }

    /**
     * Saves the presenter in {@link StateSaver}, writes it to a file in
     * app cache directory
     *
     * @param presenter the presenter to save
     * @param key       the key to identify the presenter again
     */
    public void save(@NonNull final TiPresenter presenter, @NonNull final String key) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bundle bundle = new Bundle();
                    // presenter to bundle
                    StateSaver.saveInstanceState(presenter, bundle);
                    // bundle to bytes
                    final Parcel parcel = Parcel.obtain();
                    bundle.writeToParcel(parcel, 0);
                    final byte[] byteArray = parcel.marshall();
                    parcel.recycle();
                    // bytes to file
                    final File previous = findFile(key);
                    // attach a timestamp to the filename
                    final String filename = key + "--" + System.currentTimeMillis();
                    final File file = new File(cacheDir, filename);
                    b.c(file, byteArray);
                    // keep only the newest file for this key
                    if (previous != null && !previous.equals(file)) {
                        try {
                            b.b(previous);
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }

}
