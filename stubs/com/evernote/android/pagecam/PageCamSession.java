// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): a session of the engine, holding one image at a time. The callers
// know it under two generations of names: the older ones (setMode, processImageCompressed/Raw,
// readBytes, loadData, processImage, reset, setDebug) are the session's own; the newer ones are the
// same calls under their later names.
package com.evernote.android.pagecam;

public interface PageCamSession {

    void setMode(PageCamMode mode, boolean flag);

    /** Loads a compressed (JPEG or PNG) image, turned by flipMode. */
    void processImageCompressed(byte[] data, FlipMode flipMode);

    /** Loads RGBA pixels (4 bytes a pixel) of the given size, turned by flipMode. */
    void processImageRaw(byte[] rgba, int width, int height, FlipMode flipMode);

    /** The loaded image in the given form. */
    byte[] readBytes(PageCamSource source);

    /** The loaded image in the given form; sizes, when given, gets its width and height. */
    byte[] loadData(PageCamSource source, int[] sizes);

    /** Looks for a page in a camera frame of RGBA pixels. */
    PageCamResult processImage(byte[] rgba, int width, int height, FlipMode flipMode, boolean forceCpu);

    /** Forgets what earlier calls left in the session. */
    void reset();

    void setDebug(boolean debug);

    PageCamConfig getConfig();

    /** Ends the session's use; it can be opened again with setMode. */
    void close();

    /** Frees the session's image. */
    void release();

    default void loadJpeg(byte[] data, FlipMode flipMode) {
        processImageCompressed(data, flipMode);
    }

    default void loadRgba(byte[] rgba, int width, int height, FlipMode flipMode) {
        processImageRaw(rgba, width, height, flipMode);
    }

    default void setImage(byte[] data, FlipMode flipMode) {
        processImageCompressed(data, flipMode);
    }

    default byte[] getImageBytes(PageCamSource source) {
        return readBytes(source);
    }

    default byte[] getImage(PageCamSource source) {
        return readBytes(source);
    }

    default byte[] getImageBytesWithSize(PageCamSource source, int[] sizes) {
        return loadData(source, sizes);
    }

    default PageCamResult processFrame(byte[] rgba, int width, int height, FlipMode flipMode, boolean forceCpu) {
        return processImage(rgba, width, height, flipMode, forceCpu);
    }

    default void resetHistory() {
        reset();
    }

    default void setLoggingEnabled(boolean enabled) {
        setDebug(enabled);
    }

    /** Analyses the loaded image. */
    default PageAnalysis analyze() {
        return PageAnalysis.of(readBytes(PageCamSource.RAW));
    }
}
