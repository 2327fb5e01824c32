/*
 * Shows one PDF page as a thumbnail. The bitmap comes from a shared cache when one is set and
 * holds a usable bitmap; otherwise PDFImageLoadTask loads it asynchronously. Setting a null bitmap
 * suppresses requestLayout until a non-null bitmap arrives. Detaching from the window drops the
 * cache reference.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evernote.pdf.tasks.PDFImageLoadTask;

import pdfmodel.PdfPage;

import pdfcache.PdfBitmapCache;

@SuppressLint("AppCompatCustomView")
public class PDFThumbnailView extends ImageView {
    private int pageNumber;
    private PdfBitmapCache bitmapCache;
    private boolean layoutSuppressed;

    public PDFThumbnailView(Context context) {
        super(context);
    }

    public PDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadPageAsync(PdfPage pdfPage) {
        PDFImageLoadTask task = new PDFImageLoadTask(this, pdfPage, pageNumber);
        task.setCache(bitmapCache);
        task.execute();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void showPage(PdfPage pdfPage, int page) {
        // Set before loading because the task captures pageNumber when it is constructed.
        setPageNumber(page);
        if (bitmapCache != null) {
            Bitmap bitmap = bitmapCache.getBitmap(pdfPage, page);
            // A recycled cached bitmap can't be drawn, so it falls through to an async load.
            if (bitmap != null && !bitmap.isRecycled()) {
                setImageBitmap(bitmap);
                return;
            }
        }

        loadPageAsync(pdfPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, showPage always loads asynchronously and new tasks get a null cache.
        bitmapCache = null;
    }

    @Override
    public void requestLayout() {
        if (!layoutSuppressed) {
            super.requestLayout();
        }
    }

    public void setCache(PdfBitmapCache cache) {
        this.bitmapCache = cache;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            // Clearing the image triggers no layout passes; the next non-null bitmap turns layout
            // requests back on.
            layoutSuppressed = true;
        } else {
            layoutSuppressed = false;
        }

        super.setImageBitmap(bm);
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
