/*
 * Loads the images of a document's bitmap nodes from files and attaches them to those nodes.
 * importBitmaps hands the document to the inherited traversal, and only the bitmap overload of
 * execute does any work; the overloads for arrows, stamps, text, vectors and generic nodes are
 * empty.
 */
package app.image.importer;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;

import storage.StorageEnvironment;

import java.io.File;
import java.io.IOException;

/**
 *
 * Load all bitmaps of a document from files. Throws if a bitmap file cannot be imported.
 */
public class BitmapImportTraverser extends SkitchDomTraverser {
    private StorageEnvironment environment;
    BitmapImporter importer;

    public BitmapImportTraverser(StorageEnvironment environment, BitmapImporter importer) {
        this.environment = environment;
        this.importer = importer;
    }

    public void importBitmaps(SkitchDomDocument doc) {
        this.traverseNodes(doc);
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
    }

    @Override
    public void execute(SkitchDomBitmap bmpNode) {
        // Bitmap nodes without a URI are left untouched, with no bitmap set.
        if (bmpNode.getUri() == null)
            return;

        final String sbmpPath = bmpNode.getUri();
        // Only the path part of the URI is kept, so any scheme or host is dropped.
        final String path = Uri.parse(sbmpPath).getPath();

        // The path is resolved relative to the external storage directory, even when it starts
        // with a slash.
        File bitmapFile = new File(this.environment.getExternalStorageDirectory(), path);

        final Bitmap bitmap;
        try {
            // The importer must be a ContentUriImporter, or this cast fails.
            bitmap = ((ContentUriImporter) this.importer).loadScaledBitmap(Uri.fromFile(bitmapFile));
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure aborts the whole traversal rather than skipping the node, so later
            // bitmaps stay unloaded.
            throw new RuntimeException("Could not import bitmap");
        }

        bmpNode.setBitmap(bitmap);

    }

    @Override
    public void execute(SkitchDomNode node) {

    }

    @Override
    public void execute(SkitchDomStamp stamp) {

    }

    @Override
    public void execute(SkitchDomText text) {

    }

    @Override
    public void execute(SkitchDomVector vector) {

    }
}
