/*
 * Adds DroidSansFallback.ttf to the fonts the base FontManager has already registered, unless a
 * file with that name is among the default font paths found on disk. It first lets iText load the
 * font by bare name. If that throws, it reads the same name from the app's assets into memory and
 * builds the font from those bytes. Every failure is logged and leaves the font unregistered, so
 * the constructor never throws. readAllBytes is the helper that drains the asset stream.
 */
package daltetro.pdf;

import android.content.res.Resources;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.BaseFont;

import logging2.Logger2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AndroidFontManager extends FontManager {
    public AndroidFontManager(Resources resources) {
        // The no-arg FontManager constructor runs first and registers Helvetica plus every
        // loadable file from the default font paths, all before the check below.
        super();

        boolean exists = false;
        List<File> files = findExistingFiles();
        for (File f : files) {
            // This is a substring match on the file name, so any found file whose name contains
            // this text counts as present.
            if (f.getName().contains("DroidSansFallback.ttf")) {
                exists = true;
                break;
            }
        }
        // A file found on disk was already handed to addFont by the base class's loadFonts, so it
        // is not loaded a second time here.
        if (!exists) {
            InputStream inputStream = null;
            try {
                // The font uses Identity-H encoding and is embedded. Both IOException and
                // DocumentException from this call fall through to the asset copy below.
                BaseFont font = BaseFont.createFont("DroidSansFallback.ttf", BaseFont.IDENTITY_H, true);
                addFont(new Font(font));
                Logger2.logInfo("load from cache");
            } catch (IOException e1) {
                // This catch block and the DocumentException one below hold the same asset
                // fallback, so a change to one must be copied to the other.
                try {
                    inputStream = resources.getAssets().open("DroidSansFallback.ttf");
                    // The font bytes are passed in directly, so the name only identifies the font
                    // to iText. The last argument is false, so load errors are thrown into the
                    // catches below.
                    BaseFont font = BaseFont.createFont("DroidSansFallback.ttf", BaseFont.IDENTITY_H, true, true, readAllBytes(inputStream), null, false);
                    addFont(new Font(font));
                    Logger2.logInfo("load from assets");
                } catch (IOException e2) {
                    Logger2.logError(e2);
                } catch (DocumentException e2) {
                    Logger2.logError(e2);
                } finally {
                    // The asset stream is closed after every attempt, whether it succeeded or
                    // failed. A failure to close is only logged.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Logger2.logError(e);
                        }
                    }
                }
            } catch (DocumentException e1) {
                try {
                    inputStream = resources.getAssets().open("DroidSansFallback.ttf");
                    BaseFont font = BaseFont.createFont("DroidSansFallback.ttf", BaseFont.IDENTITY_H, true, true, readAllBytes(inputStream), null, false);
                    addFont(new Font(font));
                    Logger2.logInfo("load from assets");
                } catch (IOException e2) {
                    Logger2.logError(e2);
                } catch (DocumentException e2) {
                    Logger2.logError(e2);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Logger2.logError(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the stream to its end in chunks of up to 1024 bytes and returns them as one array.
     * For example, a 2500-byte asset might arrive as 1024 + 1024 + 452 bytes. On normal completion
     * the caller's stream is closed through the BufferedInputStream wrapper.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen;

        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bufLen);
        // read returns -1 only at end of stream, and only readLen bytes are copied, so a short
        // read adds no stale buffer contents.
        while ((readLen = bis.read(buf)) != -1) {
            outputStream.write(buf, 0, readLen);
        }
        bis.close();
        return outputStream.toByteArray();
    }
}
