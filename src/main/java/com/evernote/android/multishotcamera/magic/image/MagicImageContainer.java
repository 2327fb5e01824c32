package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The images of one camera session, in the order they were taken, shared by the camera screen, its
 * fragments and its tasks ({@link #create(Context)} once, then {@link #instance()}). A deleted image
 * stays in the container, marked deleted, so that its deletion can be undone and so that a business
 * card handed to the card scanner can still be copied to the gallery; every method taking
 * {@code includeDeleted} counts those images only when it is true.
 *
 * <p>The captured bytes are written to {@link #getDirectory()}; the cleanup after the camera closed
 * deletes that folder's files ({@link #clear(boolean)}).</p>
 */
public final class MagicImageContainer {

    private static final String DIRECTORY = "magic_images";

    private static MagicImageContainer sInstance;

    public static synchronized MagicImageContainer create(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new MagicImageContainer(new File(context.getApplicationContext().getFilesDir(), DIRECTORY));
        }
        return sInstance;
    }

    public static synchronized MagicImageContainer instance() {
        if (sInstance == null) {
            throw new IllegalStateException("MagicImageContainer.create() was not called");
        }
        return sInstance;
    }

    /**
     * Told of every change of the container, on the thread that made it.
     */
    public interface ImageChangeListener {
        /**
         * @param position the image's position among the images not deleted
         * @param size     the number of images not deleted, the new one included
         * @param restored true if a deleted image was brought back, false for a new image
         */
        void onImageAdded(MagicImage image, int position, int size, boolean restored);

        /**
         * @param position the position the image had among the images not deleted
         * @param size     the number of images not deleted that are left
         */
        void onImageDeleted(MagicImage image, int position, int size);

        void onImageUpdated(MagicImage image, int position, int size, @NonNull Set<MagicImage.Field<?>> changedFields);

        void onImagesCleared();
    }

    /**
     * An {@link ImageChangeListener} that ignores every change; override what you need.
     */
    public static class ImageChangeAdapter implements ImageChangeListener {
        @Override
        public void onImageAdded(MagicImage image, int position, int size, boolean restored) {
        }

        @Override
        public void onImageDeleted(MagicImage image, int position, int size) {
        }

        @Override
        public void onImageUpdated(MagicImage image, int position, int size, @NonNull Set<MagicImage.Field<?>> changedFields) {
        }

        @Override
        public void onImagesCleared() {
        }
    }

    private final File mDirectory;
    private final List<MagicImage> mImages = new ArrayList<>();
    private final List<ImageChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private long mNextId;
    private String mResultPdfFilePath;

    private MagicImageContainer(File directory) {
        mDirectory = directory;
        mNextId = System.currentTimeMillis();
    }

    @NonNull
    public File getDirectory() {
        return mDirectory;
    }

    public void addImageChangeListener(@NonNull ImageChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeImageChangeListener(@NonNull ImageChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Writes the captured bytes to a new raw file and adds an image for them at the end.
     */
    @NonNull
    public MagicImage createNewImage(@NonNull byte[] data) {
        MagicImage image;
        int position;
        int size;
        synchronized (this) {
            long id = mNextId++;
            File rawFile = new File(mDirectory, "image_" + id + ".jpg");
            writeFile(rawFile, data);

            image = new MagicImage(this, id, rawFile, System.currentTimeMillis());
            mImages.add(image);
            position = getSize(false) - 1;
            size = position + 1;
        }
        for (ImageChangeListener listener : mListeners) {
            listener.onImageAdded(image, position, size, false);
        }
        return image;
    }

    /**
     * Marks the image deleted; it stays until {@link #clear(boolean)} so that {@link #restoreImage}
     * can bring it back.
     *
     * @return the deleted image
     */
    @NonNull
    public MagicImage deleteImage(@NonNull MagicImage image) {
        MagicImage deleted;
        int position;
        int size;
        synchronized (this) {
            position = getPosition(image, false);
            deleted = replace(image.edit().setDeleted(true));
            size = getSize(false);
        }
        if (position >= 0) {
            for (ImageChangeListener listener : mListeners) {
                listener.onImageDeleted(deleted, position, size);
            }
        }
        return deleted;
    }

    /**
     * Undoes {@link #deleteImage(MagicImage)}.
     *
     * @return the image, no longer deleted
     */
    @NonNull
    public MagicImage restoreImage(@NonNull MagicImage image) {
        MagicImage restored;
        int position;
        int size;
        boolean wasDeleted;
        synchronized (this) {
            MagicImage current = getImageById(image.getId());
            wasDeleted = current != null && current.isDeleted();
            restored = replace(image.edit().setDeleted(false));
            position = getPosition(restored, false);
            size = getSize(false);
        }
        if (wasDeleted) {
            for (ImageChangeListener listener : mListeners) {
                listener.onImageAdded(restored, position, size, true);
            }
        }
        return restored;
    }

    /**
     * Stores what an {@link MagicImage.Editor} changed and tells the listeners.
     */
    MagicImage update(MagicImage.Editor editor) {
        MagicImage updated;
        int position;
        int size;
        synchronized (this) {
            updated = replace(editor);
            position = getPosition(updated, updated.isDeleted());
            size = getSize(updated.isDeleted());
        }
        Set<MagicImage.Field<?>> changedFields = Collections.unmodifiableSet(editor.getChangedFields());
        for (ImageChangeListener listener : mListeners) {
            listener.onImageUpdated(updated, position, size, changedFields);
        }
        return updated;
    }

    private MagicImage replace(MagicImage.Editor editor) {
        MagicImage updated = editor.build();
        int index = mImages.indexOf(editor.getImage());
        if (index >= 0) {
            mImages.set(index, updated);
        }
        return updated;
    }

    public synchronized int getSize(boolean includeDeleted) {
        if (includeDeleted) {
            return mImages.size();
        }
        int size = 0;
        for (MagicImage image : mImages) {
            if (!image.isDeleted()) {
                size++;
            }
        }
        return size;
    }

    /**
     * @return the number of images in the given mode
     */
    public synchronized int getSize(@NonNull ImageMode mode, boolean includeDeleted) {
        int size = 0;
        for (MagicImage image : mImages) {
            if ((includeDeleted || !image.isDeleted()) && image.getImageMode() == mode) {
                size++;
            }
        }
        return size;
    }

    public boolean isEmpty(boolean includeDeleted) {
        return getSize(includeDeleted) == 0;
    }

    /**
     * @throws IndexOutOfBoundsException if there is no image at the position
     */
    @NonNull
    public synchronized MagicImage getImage(int position, boolean includeDeleted) {
        return images(includeDeleted).get(position);
    }

    @Nullable
    public synchronized MagicImage getImageById(long id) {
        for (MagicImage image : mImages) {
            if (image.getId() == id) {
                return image;
            }
        }
        return null;
    }

    @Nullable
    public synchronized MagicImage getLastImage(boolean includeDeleted) {
        List<MagicImage> images = images(includeDeleted);
        return images.isEmpty() ? null : images.get(images.size() - 1);
    }

    @Nullable
    public synchronized MagicImage getFirstImageWithMode(@NonNull ImageMode mode, boolean includeDeleted) {
        for (MagicImage image : images(includeDeleted)) {
            if (image.getImageMode() == mode) {
                return image;
            }
        }
        return null;
    }

    /**
     * @return the image's position, -1 if it isn't there (or is deleted and those are left out)
     */
    public synchronized int getPosition(@Nullable MagicImage image, boolean includeDeleted) {
        return image == null ? -1 : images(includeDeleted).indexOf(image);
    }

    /**
     * @return a copy of the images, in the order they were taken
     */
    @NonNull
    public synchronized List<MagicImage> getImages(boolean includeDeleted) {
        return images(includeDeleted);
    }

    private List<MagicImage> images(boolean includeDeleted) {
        List<MagicImage> images = new ArrayList<>(mImages.size());
        for (MagicImage image : mImages) {
            if (includeDeleted || !image.isDeleted()) {
                images.add(image);
            }
        }
        return images;
    }

    /**
     * @return the results handed back to the app: the images not deleted, in order
     */
    @NonNull
    public synchronized ArrayList<MagicImageResult> createResultList() {
        ArrayList<MagicImageResult> results = new ArrayList<>();
        for (MagicImage image : mImages) {
            if (!image.isDeleted()) {
                results.add(image.toMagicImageResult());
            }
        }
        return results;
    }

    /**
     * @return the business cards that were taken out of the result (handed to the card scanner)
     * but whose files are still there
     */
    @NonNull
    public synchronized ArrayList<MagicImageResult> createResultListDeletedBusinessCard() {
        ArrayList<MagicImageResult> results = new ArrayList<>();
        for (MagicImage image : mImages) {
            if (image.isDeleted() && image.getImageMode() == ImageMode.BUSINESS_CARD && image.getResultFile().isFile()) {
                results.add(image.toMagicImageResult());
            }
        }
        return results;
    }

    @Nullable
    public synchronized String getResultPdfFilePath() {
        return mResultPdfFilePath;
    }

    public synchronized void setResultPdfFilePath(@Nullable String resultPdfFilePath) {
        mResultPdfFilePath = resultPdfFilePath;
    }

    /**
     * Drops every image. With {@code deleteFiles}, the files in {@link #getDirectory()} are deleted
     * too, the result PDF's among them when it lies there.
     */
    public void clear(boolean deleteFiles) {
        synchronized (this) {
            mImages.clear();
            mResultPdfFilePath = null;
            if (deleteFiles) {
                File[] files = mDirectory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                    }
                }
            }
        }
        for (ImageChangeListener listener : mListeners) {
            listener.onImagesCleared();
        }
    }

    private static void writeFile(File file, byte[] data) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IllegalStateException("Could not create " + parent);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }
}
