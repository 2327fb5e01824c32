/*
 * Base for the stamp glyphs. Subclasses supply geometry through getPath and getPathBuilder, and
 * this class supplies shared matrices and drawing helpers for an Android Canvas and an iText PDF
 * stream. centerMatrix shifts glyph coordinates by (-38, -50) so that a glyph drawn in the
 * 100-unit frame sits around the origin. scaleMatrix and scaledPath are reused by every helper
 * call on one instance, so the path returned by scalePath is overwritten by the next scaling call.
 */
package daltetro.stamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

import pathdata.PathReader;

import shadow.BitmapShadowRenderer;
import shadow.ShadowBitmap;
import shadow.ShadowRenderer;

import daltetro.pdf.PathParser;
import daltetro.pdf.PathSegment;

import java.io.ByteArrayOutputStream;
import java.util.List;

abstract public class StampShape {


    public abstract Path getPath();

    public abstract PathReader getPathBuilder();

    /**
     * Always a BitmapShadowRenderer from the constructor, which the casts in renderShadow rely on.
     */
    private ShadowRenderer renderer;
    private OpacityHelper shadowHelper;
    protected Matrix centerMatrix;
    protected Matrix scaleMatrix;
    private Path scaledPath;


    /**
     * The superclass constructor runs before a subclass's field initialisers and constructor body,
     * so centerMatrix already exists when glyph constructors call transform(centerMatrix).
     */
    public StampShape() {
        // moves the glyph origin to the centre of the stamp frame
        centerMatrix = new Matrix();
        // Example: the frame point (38, 50) maps to (0, 0), because ORIGINAL_RECT / 2f is 50.
        centerMatrix.postTranslate(-38f, -DaltetroStampBase.ORIGINAL_RECT / 2f);
        scaleMatrix = new Matrix();
        scaledPath = new Path();
        renderer = new BitmapShadowRenderer();
        shadowHelper = new OpacityHelper();
    }

    /**
     * Scales the parser's path in both axes and writes each segment into the PDF stream. Nothing
     * is painted here; CircleGlyph fills or strokes afterwards. A null segment list writes
     * nothing.
     */
    public void renderElements(PdfContentByte pdfConnection, PathParser parser, float scale) {
        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);
        parser.transform(scaleMatrix);
        List<PathSegment> segments = parser.parseSegments();
        if(segments != null){
            for(int i = 0; i < segments.size(); i++){
                PathSegment segment  = segments.get(i);
                segment.drawTo(pdfConnection);
            }
        }
    }

    /**
     * The source path is left unchanged; the shared scaledPath holds the scaled copy that is
     * drawn.
     */
    protected void drawScaledPath(Canvas canvas, Paint paint, Path path, float scale) {
        scaledPath = scalePath(path, scale);
        canvas.drawPath(scaledPath, paint);
    }

    // draws the shadow of the path into the PDF as a PNG image
    protected void renderShadow(PdfContentByte pdfConnection, Path path, float scale) {
        // Copies the renderer's paint, turns it into a 2-unit stroke in SHADOW_COLOR and installs
        // it on the renderer, so later shadows from this renderer keep that paint.
        Paint paint = new Paint(((BitmapShadowRenderer)renderer).getPaint());
        paint.setColor(DaltetroStampBase.SHADOW_COLOR);
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.STROKE);
        ((BitmapShadowRenderer)renderer).setPaint(paint);

        // Bounds are measured before the flip. The flip maps each y to -(y + height): for example,
        // y 0 with height 10 becomes -10.
        Matrix flip = new Matrix();
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        flip.postTranslate(0, bounds.height());
        flip.postScale(1 , -1);
        // The path argument is transformed in place, so the caller's path ends up flipped and
        // scaled.
        path.transform(flip); // flip vertically

        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);
        path.transform(scaleMatrix);
        // bounds is scaled to match the path and then used to place the image.
        scaleMatrix.mapRect(bounds);
        // Blur radius SHADOW_RADIUS (2) with offset (0, -SHADOW_OFFSET_Y), which is (0, -2).
        ShadowBitmap shadow = ((BitmapShadowRenderer)renderer).createShadow(path, DaltetroStampBase.SHADOW_RADIUS , 0, -DaltetroStampBase.SHADOW_OFFSET_Y);
        Bitmap bitmap = shadow.getBitmap();
        // Returning here happens before saveState, so no state pair is left open.
        if (bitmap == null)
        {
            return;
        }

        ByteArrayOutputStream compressStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, compressStream);

        pdfConnection.saveState();
        try {
            com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(compressStream.toByteArray());
            // Positions the image at the scaled bounds origin minus the shadow bitmap's own
            // offset.
            float offsetX = bounds.left - shadow.getOffsetX();
            float offsetY = bounds.top - shadow.getOffsetY();
            image.setAbsolutePosition(offsetX, offsetY);
            // Opacity 0.4 is set inside the saved state, so restoreState removes it afterwards.
            this.shadowHelper.applyOpacity(pdfConnection, (float) (0.4));
            pdfConnection.addImage(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pdfConnection.restoreState();
    }

    /**
     * Copies src into the shared scaledPath before scaling, so src is untouched, but the returned
     * Path object is overwritten by the next scalePath or drawScaledPath call.
     */
    protected Path scalePath(Path src, float scale) {
        scaledPath.set(src);

        scaleMatrix.reset();
        scaleMatrix.postScale(scale, scale);
        scaledPath.transform(scaleMatrix);

        return scaledPath;
    }

}
