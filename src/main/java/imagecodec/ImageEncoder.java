package imagecodec;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Encodes a picture file for the OCR request body.
 */
public final class ImageEncoder {
    private ImageEncoder() {
    }

    /**
     * The file's bytes as Base64 text without line breaks.
     */
    public static String encode(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
