package com.evernote.pdf.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evernote.pdf.views.PDFThumbnailView;

import java.lang.ref.WeakReference;

import pdfcache.PdfBitmapCache;
import pdfmodel.PdfPage;
import pdfproducer.PdfWorker;

/**
 * Draws one page of a PDF document off the main thread and shows it in its thumbnail view, unless
 * the view has been given another page meanwhile. With a cache, the drawn page is kept there.
 */
public class PDFImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final WeakReference<PDFThumbnailView> viewRef;
    private final PdfPage pdfPage;
    private final int pageNumber;
    private final int width;
    private PdfBitmapCache cache;

    public PDFImageLoadTask(PDFThumbnailView view, PdfPage pdfPage, int pageNumber) {
        this.viewRef = new WeakReference<>(view);
        this.pdfPage = pdfPage;
        this.pageNumber = pageNumber;
        // Drawn at the view's width once it is laid out, else at the thumbnails' width
        this.width = view.getWidth() > 0 ? view.getWidth() : PdfWorker.THUMBNAIL_WIDTH;
    }

    public void setCache(PdfBitmapCache cache) {
        this.cache = cache;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (cache != null) {
            Bitmap cached = cache.getBitmap(pdfPage, pageNumber);
            if (cached != null) {
                return cached;
            }
        }
        Bitmap bitmap = pdfPage.render(pageNumber, width);
        if (bitmap != null && cache != null) {
            cache.putBitmap(pdfPage, pageNumber, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        PDFThumbnailView view = viewRef.get();
        if (view == null || bitmap == null || view.getPageNumber() != pageNumber) {
            return;
        }
        view.setImageBitmap(bitmap);
    }
}
