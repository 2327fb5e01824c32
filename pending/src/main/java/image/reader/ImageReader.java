/*
 * Reads an image from a storage environment by probing its format once in the constructor and then
 * forwarding all later work to a JPEG or PNG reader picked from that result. The constructor
 * rejects null arguments, asks ImageFormatDetector for the format of the source's data URI, stores
 * that URI and builds the delegate. readInto and isReady only forward to the delegate. Any other
 * format fails construction with UnsupportedEncodingException, which is an IOException, so every
 * constructed instance has a delegate.
 */
package image.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import imageio.ImageDataReader;
import imageio.ImageFormatDetector;
import imageio.ImageFormatInfo;
import imageio.JpegImageReader;
import imageio.PngImageReader;

import storage.StorageEnvironment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ImageReader implements ImageDataReader {
    private final Context context;
    private final StorageEnvironment source;
    private Uri dataUri;
    private ImageFormatDetector probe;
    private ImageDataReader delegate;

    public ImageReader(Context context, StorageEnvironment source) throws IOException {
        if (context == null || source == null) {
            throw new NullPointerException("Context and uri must not be null");
        }
        this.context = context;
        this.source = source;

        // Create a probe to learn the file format, and then delegate to a 
        // file-specific reader
        probe = new ImageFormatDetector(context);
        ImageFormatInfo info = probe.detect(source.getDataUri());

        dataUri = source.getDataUri();

        // The detected format is compared by identity against Bitmap.CompressFormat constants. Any
        // value other than JPEG or PNG, such as WEBP, reaches the exception branch.
        if (info.getFormat() == Bitmap.CompressFormat.JPEG) {
            delegate = new JpegImageReader(context, dataUri);
        } 
        else if (info.getFormat() == Bitmap.CompressFormat.PNG) {
            delegate = new PngImageReader(context, dataUri);
        }
        else {
            throw new UnsupportedEncodingException("Not jpeg or png, don't know how to read this");
        }
    }

    @Override
    public void readInto(StorageEnvironment destination) throws IOException {
        delegate.readInto(destination);
    }

    @Override
    public boolean isReady() throws IOException {
        return delegate.isReady();
    }

    public Uri getDataUri()
    {
        return dataUri;
    }
}
