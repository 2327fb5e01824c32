package imaging;

/**
 * The forms an image's bytes can take: encoded JPEG or PNG, or RGBA pixels (4 bytes a pixel).
 */
public enum ImageFormat2 {
    JPEG(true, ".jpg"),
    PNG(true, ".png"),
    RGBA(false, ".rgba");

    private final boolean mCompressed;
    private final String mExtension;

    ImageFormat2(boolean compressed, String extension) {
        mCompressed = compressed;
        mExtension = extension;
    }

    /** The file name extension, with its dot. */
    public String getExtension() {
        return mExtension;
    }

    /** True for the encoded forms (JPEG, PNG), false for RGBA pixels. */
    public boolean isCompressed() {
        return mCompressed;
    }
}
