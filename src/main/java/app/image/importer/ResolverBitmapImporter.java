/*
 * Concrete importer that only supplies a context to ContentUriImporter and adds no behaviour.
 */
package app.image.importer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ResolverBitmapImporter extends ContentUriImporter {
    public ResolverBitmapImporter(Context context) {
        super(context);
    }
}
