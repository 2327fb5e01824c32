package com.evernote.android.multishotcamera.magic.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One image taken (or picked) in the camera, held by {@link MagicImageContainer}. An image is a
 * value: {@link #edit()} gives an {@link Editor} whose {@link Editor#apply()} stores a changed copy
 * in the container, tells the container's listeners which {@link Field}s changed and returns the
 * copy. Two images are equal when they have the same id, so a copy stands for the same image.
 *
 * <p>The captured bytes live in the raw file; once PageCam has processed the image, the processed
 * file holds the result that is handed back to the app.</p>
 */
public final class MagicImage {

    /**
     * A field of an image, named in {@link MagicImageContainer.ImageChangeListener#onImageUpdated}.
     */
    public static final class Field<T> {
        private final String mName;

        private Field(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public static final Field<ImageMode> IMAGE_MODE = new Field<>("IMAGE_MODE");
    public static final Field<ImageMode> DETECTED_MODE = new Field<>("DETECTED_MODE");
    public static final Field<Boolean> AUTO_CAPTURE = new Field<>("AUTO_CAPTURE");
    public static final Field<Boolean> MAGIC_MODE = new Field<>("MAGIC_MODE");
    public static final Field<List<MagicTag>> TAGS = new Field<>("TAGS");
    public static final Field<File> PROCESSED_FILE = new Field<>("PROCESSED_FILE");
    public static final Field<Boolean> DELETED = new Field<>("DELETED");

    private final MagicImageContainer mContainer;
    private final long mId;
    private final File mRawFile;
    private final long mCreationTime;

    private final ImageMode mImageMode;
    private final ImageMode mDetectedMode;
    private final boolean mAutoCapture;
    private final boolean mMagicMode;
    private final List<MagicTag> mTags;
    private final File mProcessedFile;
    private final boolean mDeleted;

    MagicImage(@NonNull MagicImageContainer container, long id, @NonNull File rawFile, long creationTime) {
        this(container, id, rawFile, creationTime, ImageMode.PROCESSING, null, false, false,
                Collections.<MagicTag>emptyList(), null, false);
    }

    private MagicImage(MagicImageContainer container, long id, File rawFile, long creationTime, ImageMode imageMode,
                       ImageMode detectedMode, boolean autoCapture, boolean magicMode, List<MagicTag> tags,
                       File processedFile, boolean deleted) {
        mContainer = container;
        mId = id;
        mRawFile = rawFile;
        mCreationTime = creationTime;
        mImageMode = imageMode;
        mDetectedMode = detectedMode;
        mAutoCapture = autoCapture;
        mMagicMode = magicMode;
        mTags = Collections.unmodifiableList(new ArrayList<>(tags));
        mProcessedFile = processedFile;
        mDeleted = deleted;
    }

    public long getId() {
        return mId;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    /**
     * @return the mode the image is saved with, {@link ImageMode#PROCESSING} until PageCam is done
     */
    @NonNull
    public ImageMode getImageMode() {
        return mImageMode;
    }

    /**
     * @return the mode PageCam detected for the page, null before it was processed
     */
    @Nullable
    public ImageMode getDetectedMode() {
        return mDetectedMode;
    }

    public boolean isAutoCapture() {
        return mAutoCapture;
    }

    public boolean isMagicMode() {
        return mMagicMode;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public boolean isProcessed() {
        return mProcessedFile != null && mImageMode != ImageMode.PROCESSING;
    }

    @NonNull
    public MagicTag[] getTags() {
        return mTags.toArray(new MagicTag[mTags.size()]);
    }

    @NonNull
    public List<MagicTag> getTagsAsList() {
        return mTags;
    }

    /**
     * @return the file with the bytes as captured
     */
    @NonNull
    public File getRawFile() {
        return mRawFile;
    }

    @Nullable
    public File getProcessedFile() {
        return mProcessedFile;
    }

    /**
     * @return the file handed back to the app: the processed one once there is one, else the raw one
     */
    @NonNull
    public File getResultFile() {
        return mProcessedFile != null && mImageMode != ImageMode.RAW ? mProcessedFile : mRawFile;
    }

    @NonNull
    public MagicImageResult toMagicImageResult() {
        ImageMode mode = mImageMode == ImageMode.PROCESSING ? ImageMode.RAW : mImageMode;
        return new MagicImageResult(getResultFile().getAbsolutePath(), mode);
    }

    @NonNull
    public Editor edit() {
        return new Editor(this);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MagicImage && ((MagicImage) o).mId == mId);
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public String toString() {
        return "MagicImage{id=" + mId + ", mode=" + mImageMode + ", detected=" + mDetectedMode
                + ", tags=" + mTags + ", deleted=" + mDeleted + '}';
    }

    /**
     * Collects changes of one image; {@link #apply()} stores them in the container at once.
     */
    public static final class Editor {
        private final MagicImage mImage;
        private final Set<Field<?>> mChangedFields = new HashSet<>();

        private ImageMode mImageMode;
        private ImageMode mDetectedMode;
        private boolean mAutoCapture;
        private boolean mMagicMode;
        private List<MagicTag> mTags;
        private File mProcessedFile;
        private boolean mDeleted;

        private Editor(MagicImage image) {
            mImage = image;
            mImageMode = image.mImageMode;
            mDetectedMode = image.mDetectedMode;
            mAutoCapture = image.mAutoCapture;
            mMagicMode = image.mMagicMode;
            mTags = image.mTags;
            mProcessedFile = image.mProcessedFile;
            mDeleted = image.mDeleted;
        }

        public Editor setImageMode(@NonNull ImageMode imageMode) {
            if (imageMode != mImageMode) {
                mImageMode = imageMode;
                mChangedFields.add(IMAGE_MODE);
            }
            return this;
        }

        public Editor setDetectedMode(@Nullable ImageMode detectedMode) {
            if (detectedMode != mDetectedMode) {
                mDetectedMode = detectedMode;
                mChangedFields.add(DETECTED_MODE);
            }
            return this;
        }

        public Editor setAutoCapture(boolean autoCapture) {
            if (autoCapture != mAutoCapture) {
                mAutoCapture = autoCapture;
                mChangedFields.add(AUTO_CAPTURE);
            }
            return this;
        }

        public Editor setMagicMode(boolean magicMode) {
            if (magicMode != mMagicMode) {
                mMagicMode = magicMode;
                mChangedFields.add(MAGIC_MODE);
            }
            return this;
        }

        /**
         * Sets the image's tags; a tag given twice is kept once.
         */
        public Editor setTags(MagicTag... tags) {
            List<MagicTag> newTags = new ArrayList<>();
            if (tags != null) {
                for (MagicTag tag : tags) {
                    if (tag != null && !newTags.contains(tag)) {
                        newTags.add(tag);
                    }
                }
            }
            if (!newTags.equals(mTags)) {
                mTags = newTags;
                mChangedFields.add(TAGS);
            }
            return this;
        }

        public Editor setProcessedFile(@Nullable File processedFile) {
            if (processedFile == null ? mProcessedFile != null : !processedFile.equals(mProcessedFile)) {
                mProcessedFile = processedFile;
                mChangedFields.add(PROCESSED_FILE);
            }
            return this;
        }

        Editor setDeleted(boolean deleted) {
            if (deleted != mDeleted) {
                mDeleted = deleted;
                mChangedFields.add(DELETED);
            }
            return this;
        }

        Set<Field<?>> getChangedFields() {
            return mChangedFields;
        }

        MagicImage build() {
            return new MagicImage(mImage.mContainer, mImage.mId, mImage.mRawFile, mImage.mCreationTime, mImageMode,
                    mDetectedMode, mAutoCapture, mMagicMode, mTags, mProcessedFile, mDeleted);
        }

        /**
         * Stores the changes in the container and tells its listeners.
         *
         * @return the changed image, or the same image if nothing changed
         */
        @NonNull
        public MagicImage apply() {
            if (mChangedFields.isEmpty()) {
                return mImage;
            }
            return mImage.mContainer.update(this);
        }

        MagicImage getImage() {
            return mImage;
        }

        @Override
        public String toString() {
            return "Editor{" + mImage.mId + ", changed=" + Arrays.toString(mChangedFields.toArray()) + '}';
        }
    }
}
