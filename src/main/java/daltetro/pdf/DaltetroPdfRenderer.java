/*
 * render() must run before any execute overload, because it sets the page canvas, the page box
 * (matrix) and the DOM frame that every drawing method reads. Vectors, arrows and stamps are drawn
 * under a transform that moves the origin to the page corner and flips y, so DOM y grows downward
 * from the page top. Vectors and arrows are also scaled from frame units to page units. Text is
 * set line by line through FontManager, which splits each line into font chunks. setShadow turns
 * on shadows for the arrows and text drawn after it. export() stands apart from render(): it
 * gathers page elements from all pages and hands them to MultipageExporter.
 */
package daltetro.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import daltetro.export.ExportPlan;
import daltetro.export.MultipageExporter;
import daltetro.export.PageElement;
import daltetro.export.PageElementCollector;
import pathdata.PathReader;
import daltetro.render.RenderSink;
import daltetro.shadow.BlurShadowRenderer;
import shadow.ShadowBitmap;
import shadow.ShadowRenderer;
import daltetro.shadow.ShadowSettings;
import daltetro.stamp.PdfStampRenderer;

/**
 * Walks one Daltetro DOM page and draws its vectors, arrows, text and stamps onto the page canvas
 * chosen by render(). Bitmaps and plain nodes are skipped.
 */
public class DaltetroPdfRenderer extends SkitchDomTraverser implements RenderSink {
    /**
     * This is the current page's rectangle, rotated in render() to match the page rotation. It is
     * the target box that DOM coordinates are mapped into.
     */
    private Rectangle matrix;
    /**
     * When this is null, drawVector and drawText skip the frame-to-page scaling and treat DOM
     * coordinates as page units.
     */
    private SkitchDomDocument document;
    /**
     * The DOM frame in its own units. Dividing the matrix width and height by it gives the scale
     * factors.
     */
    private RectF frame;
    private PdfStamper writer;
    private PdfReader reader;
    /**
     * The over-content layer of the page last passed to render(). Drawing goes on top of the
     * existing page content.
     */
    private PdfContentByte canvas;
    /**
     * Created and configured on the first shadowed arrow, then reused. Its paint colour and shadow
     * layer come from the settings in force at that first use, while radius and offset are passed
     * again on each render call.
     */
    private ShadowRenderer shadowPainter;
    /**
     * When null, the arrow shadow and the text shadow are both skipped.
     */
    private ShadowSettings shadow;
    private PdfStampRenderer stampRenderer;
    private FontManager fontManager;

    public DaltetroPdfRenderer(ExportContext context) {
        writer = context.getWriter();
        // Asks the stamper to compensate over-content for page rotation, which matches the rotated
        // matrix that render() builds.
        writer.setRotateContents(true);
        reader = context.getReader();
        stampRenderer = new PdfStampRenderer(context.getResources());
        // Each renderer builds its own AndroidFontManager, which scans the font paths and may read
        // the fallback font from assets.
        fontManager = new AndroidFontManager(context.getResources());
    }

    /**
     * Sets both stroke (CA) and fill (ca) alpha through a new graphics state. The setting lasts
     * until the next restoreState.
     */
    private void setOpacity(float opacity) {
        PdfGState gs = new PdfGState();
        gs.put(PdfName.CA, new PdfNumber((double) opacity));
        gs.put(PdfName.ca, new PdfNumber((double) opacity));
        canvas.setGState(gs);
    }

    /**
     * This is a ratio of areas, not of lengths. For example, a 612 x 792 page over a 306 x 396
     * frame gives 484704 / 121176 = 4.0, while each axis scales by 2.
     */
    private float computeScale() {
        return matrix.getHeight() * matrix.getWidth() / (frame.height() * frame.width());
    }

    private void drawVector(SkitchDomVector vector) {
        canvas.saveState();

        boolean hasStroke = vector.getStrokeColor() != null;
        boolean hasFill = vector.getFillColor() != null;
        boolean isArrow = vector instanceof SkitchDomArrow;

        // These steps map DOM (x, y) to (left + sx*x, bottom + H - sy*y), where H is the matrix
        // height. For example, with sx = sy = 2, the DOM point (10, 0) lands 20 units right of the
        // left edge, on the top edge.
        canvas.transform(AffineTransform.getTranslateInstance(matrix.getLeft(), matrix.getBottom()));
        // mirror y axis
        canvas.transform(AffineTransform.getTranslateInstance(0, matrix.getHeight()));
        canvas.transform(AffineTransform.getScaleInstance(1, -1));
        // Without a document, the path is drawn in page units and only flipped.
        if (document != null) {
            canvas.transform(AffineTransform.getScaleInstance(matrix.getWidth() / frame.width(), matrix.getHeight() / frame.height()));
        }

        // draw arrow shadow
        if (isArrow && shadow != null) {
            canvas.saveState();

            // The opacity is one minus the shadow colour's alpha fraction. For example, alpha 64
            // gives 64/255 ≈ 0.25, so the opacity is set to about 0.75.
            final int alpha = Color.alpha(shadow.getColor());
            final float opacity = alpha / 255f;
            setOpacity(1f - opacity);
            PathReader pathReader = new PathParser();
            pathReader.setPath(vector.getPath());
            RectF bounds = pathReader.getBounds();
            // A second flip cancels the mirror so the PNG is not drawn upside down. That is why
            // the image's y below is measured as matrix height minus the path's bottom.
            canvas.transform(AffineTransform.getTranslateInstance(0, matrix.getHeight()));
            canvas.transform(AffineTransform.getScaleInstance(1, -1));
            if (shadowPainter == null) {
                shadowPainter = new BlurShadowRenderer();
                Paint paint = new Paint();
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setAntiAlias(true);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeWidth(0);
                paint.setStyle(Paint.Style.FILL);
                if (shadow != null) {
                    paint.setColor(shadow.getColor());
                    paint.setShadowLayer(shadow.getRadius(), 0, shadow.getOffsetY(), shadow.getColor());
                }
                ((BlurShadowRenderer) shadowPainter).configure(paint);
            }
            // Radius and offset are multiplied by computeScale to go from frame units to output
            // size. The returned ShadowBitmap carries the offsets that its bitmap extends beyond
            // the path.
            ShadowBitmap shadowBitmap = ((BlurShadowRenderer) shadowPainter).render(vector.getAndroidPath(), shadow.getRadius() * computeScale(), 0, shadow.getOffsetY() * computeScale());
            Bitmap bitmap = shadowBitmap.getBitmap();
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG keeps the alpha channel, so the blurred edge stays translucent in the PDF.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                try {
                    Image image = Image.getInstance(baos.toByteArray());
                    // The image is shifted left and down by the bitmap's own offsets, so the blur
                    // lines up with the path bounds rather than starting at them.
                    image.setAbsolutePosition(bounds.left - shadowBitmap.getOffsetX(), matrix.getHeight() - bounds.bottom - shadowBitmap.getOffsetY());
                    canvas.addImage(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Recycling frees the bitmap's pixel memory once its PNG bytes have been copied.
                bitmap.recycle();
                canvas.restoreState();
            }
        }

        if (hasStroke) {
            final float lineWidth = vector.getLineWidth();
            canvas.setLineWidth(lineWidth);
            canvas.setLineCap(PdfContentByte.LINE_CAP_ROUND);
            canvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
            // Alpha values from 0.9 upward are drawn fully opaque. For example, 0.95 leaves the
            // graphics state untouched.
            if (vector.getStrokeColor().getAlpha() < 0.9f) {
                setOpacity(vector.getStrokeColor().getAlpha());
            }
            canvas.setColorStroke(new BaseColor(vector.getStrokeColor().argb()));
        }

        if (hasFill) {
            // setOpacity sets stroke and fill alpha together. When both colours are translucent,
            // the fill's alpha is applied last and wins.
            if (vector.getFillColor().getAlpha() < 0.9f) {
                setOpacity(vector.getFillColor().getAlpha());
            }
            canvas.setColorFill(new BaseColor(vector.getFillColor().argb()));
        }

        // The path is parsed into segments again here, independently of the bounds read for the
        // shadow.
        PathParser pathParser = new PathParser();
        pathParser.setPath(vector.getPath());
        List<PathSegment> segments = pathParser.parseSegments();

        if (canvas != null && segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                PathSegment segment = segments.get(i);
                segment.drawTo(canvas);
            }
        }

        // Stroke plus fill gives fillStroke, stroke alone gives stroke, and fill alone gives fill.
        // With neither, no paint operator is issued.
        if (hasStroke) {
            if (hasFill) {
                canvas.fillStroke();
            } else {
                canvas.stroke();
            }
        } else if (hasFill) {
            canvas.fill();
        }

        canvas.restoreState();
    }

    /**
     * Draws every line of the node either filled (rendering mode 0) or as a stroked outline (mode
     * 1) whose width is 22% of the font size. For example, 20pt text gets a 4.4 outline. Callers
     * layer an outline call under a fill call.
     */
    private void drawText(SkitchDomText lltext, BaseColor color, boolean fill) throws DocumentException, IOException {
        String text = lltext.getText();
        SkitchDomPoint origin = lltext.getOrigin();
        float fontSize = lltext.getFont().getSize();
        int canvasDirection = PdfContentByte.ALIGN_LEFT;

        // For right-to-left text, x becomes the right edge that each chunk is aligned to.
        if (lltext.getDirection() == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            canvasDirection = PdfContentByte.ALIGN_RIGHT;
        }
        canvas.saveState();
        canvas.beginText();
        BaseFont font;
        try {
            // This single font is only set before any chunk is drawn, and each chunk below sets
            // its own font. If no font file scores, non-embedded Helvetica-Bold is used instead.
            font = fontManager.findFontFor(lltext.getText());
        } catch (FontNotFoundException e) {
            font = BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
        }
        canvas.setFontAndSize(font, fontSize);
        if (fill) {
            canvas.setLineWidth(0);
            canvas.setColorFill(color);
            canvas.setTextRenderingMode(0);
        } else {
            float strokeWidth = fontSize * 0.22f;
            canvas.setLineWidth(strokeWidth);
            canvas.setLineCap(PdfContentByte.LINE_CAP_ROUND);
            canvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
            canvas.setColorStroke(color);
            canvas.setTextRenderingMode(1);
        }

        float x = origin.getX();
        float y = origin.getY();

        // Adding strings line by line...
        String[] lines = text.split("\n");
        float matrixHeight = this.matrix.getHeight();

        // For right-aligned text, move the origin right by the width of the widest line.
        if (canvasDirection == PdfContentByte.ALIGN_RIGHT) {
            // Widths come from process(line) on the unshaped line, chunk by chunk, with each chunk
            // in its own font.
            float width = -1;
            for (String line : lines) {
                float lineWidth = 0;
                // Sum the widths of all chunks of this line.
                for (Chunk chunk : fontManager.process(line).getChunks()) {
                    float chunkWidth = chunk.getFont().getBaseFont().getWidthPoint(chunk.getContent(), fontSize);
                    lineWidth += chunkWidth;
                }
                width = Math.max(lineWidth, width);
            }
            // Moves x right by the width of the widest line. For example, a 120pt line with the
            // origin at x = 50 gives an anchor at 170.
            x += width;
        }

        // Turns the DOM y, which counts from the top, into a distance from the bottom of the page.
        float _origin = matrixHeight - y;
        // The last translate replaces the matrix height already in _origin with the frame height.
        // The baseline y then becomes frame.height - y - (fontSize + 1.2) * index in frame units,
        // and the font size is scaled with it. For example, with a frame 400 high, y = 50 and a
        // size of 20, the first line sits at 328.8.
        if (document != null) {
            canvas.transform(AffineTransform.getTranslateInstance(matrix.getLeft(), matrix.getBottom()));
            canvas.transform(AffineTransform.getScaleInstance(matrix.getWidth() / frame.width(), matrix.getHeight() / frame.height()));
            canvas.transform(AffineTransform.getTranslateInstance(0, frame.height() - matrix.getHeight()));
        }

        int offset = 0;
        int index = 1;
        for (String line : lines) {
            // Lines are fontSize + 1.2 apart. index starts at 1, so the first baseline sits one
            // line below the origin.
            float newY = _origin - (fontSize + 1.2f) * index;
            // Gather the chunk list.
            Phrase list = fontManager.layoutText(line, true);
            offset = 0;
            for (Chunk chunk : list.getChunks()) {
                // Re-select font per chunk.
                Font chunkFontSpec = chunk.getFont();
                BaseFont chunkFont = chunkFontSpec.getBaseFont();
                canvas.setFontAndSize(chunkFont, fontSize);
                String chunkText = chunk.getContent();
                // Each chunk is aligned at x + offset with the line's alignment. For right-aligned
                // text, later chunks move further left from the anchor.
                canvas.showTextAligned(canvasDirection, chunkText, x + offset, newY, 0);
                float chunkWidth = chunkFont.getWidthPoint(chunkText, fontSize);
                // Proceed rightward for LTR, leftward for RTL.
                offset = (int) (canvasDirection == PdfContentByte.ALIGN_RIGHT ? offset - chunkWidth : offset + chunkWidth);
            }
            index++;
        }

        canvas.endText();
        canvas.restoreState();
    }

    public void render(SkitchDomDocument document, int page) {
        if (writer != null) {
            // iText numbers pages from 1, so page is expected to be 1-based. When writer is null,
            // canvas keeps its previous value.
            this.canvas = writer.getOverContent(page);
        }

        this.document = document;
        // getPageSize ignores rotation, so each pass turns the box 90 degrees and swaps width and
        // height. For example, a rotation of 270 takes three passes, and 90 takes one.
        this.matrix = reader.getPageSize(page);
        float rotation = reader.getPageRotation(page);

        while (rotation > 0) {
            this.matrix = this.matrix.rotate();
            rotation -= 90f;
        }

        // The frame is only replaced when a document is given. A null document keeps the previous
        // frame.
        if (document != null) {
            this.frame = this.document.getFrame().getRectF();
        }
        // traverseNodes dispatches each node to the matching execute overload below.
        super.traverseNodes(document);
    }

    /**
     * Does nothing when there are no pages. This method never calls render(); drawing is left to
     * MultipageExporter, which gets the stamper and the combined plan.
     */
    public void export(SkitchMultipageDomDocument document, Resources resources, Context context, Uri inputPdf, String outputPdf) throws Exception {
        int pageCount = document.getNumberOfPages();
        if (pageCount < 1) return;
        List<PageElement> allPageElements = null;
        for (int i = 0; i < pageCount; i++) {
            SkitchDomDocument domdoc = document.getPage(i);
            PageElementCollector collector = new PageElementCollector(domdoc);
            List<PageElement> pageElements = collector.collect();
            // The first page's returned list becomes the accumulator, so later pages are appended
            // to that list object itself.
            if (allPageElements == null) {
                allPageElements = pageElements;
            } else {
                allPageElements.addAll(pageElements);
            }
        }
        ExportPlan plan = new ExportPlan();
        plan.setElements(allPageElements);
        plan.setDocument(document);
        new MultipageExporter(writer, plan, resources, context, inputPdf, outputPdf).run();
    }

    @Override
    public void setEnabled(boolean value) {
    }

    @Override
    public void execute(SkitchDomVector node) {
        drawVector(node);
    }

    /**
     * Takes effect for arrows and text drawn after this call. The shadow renderer's paint keeps
     * the settings from its first use.
     */
    public void setShadow(ShadowSettings shadow) {
        this.shadow = shadow;
    }

    @Override
    public void execute(SkitchDomArrow node) {
        drawVector(node);
    }

    @Override
    public void execute(SkitchDomBitmap node) {

    }

    @Override
    public void execute(SkitchDomText node) {
        // Label text is skipped entirely. Layers are drawn bottom to top: shadow, then the bubble
        // outline, then the fill.
        SkitchDomText text = node;
        canvas.saveState();
        if (text != null && text.getTextStyle() != SkitchDomText.TextStyle.LABEL_TEXT) {
            try {
                // The shadow is an outline at 10% opacity, shifted down by 1.7 * computeScale. For
                // example, a scale of 4 shifts it 6.8 units. Paragraph text gets no shadow.
                if (shadow != null && text.getTextStyle() != SkitchDomText.TextStyle.PARAGRAPH_TEXT) {
                    canvas.saveState();
                    setOpacity(0.1f);
                    canvas.transform(AffineTransform.getTranslateInstance(0, -1.7f * computeScale()));
                    // Black with an alpha byte of 0x40.
                    drawText(text, new BaseColor(0x40000000), false);
                    canvas.restoreState();
                }
                if (text.getTextStyle() == SkitchDomText.TextStyle.BUBBLE_TEXT) {
                    // Bubble text gets a stroked outline in its stroke colour under the fill, so
                    // the fill must come after it.
                    drawText(text, new BaseColor(text.getStrokeColor().argb()), false);
                }
                drawText(text, new BaseColor(text.getFillColor().argb()), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.restoreState();
        }
    }

    @Override
    public void execute(SkitchDomStamp node) {
        // Uses the same move and y-flip as vectors, but without frame scaling. The stamp renderer
        // gets the node's frame and the page height.
        canvas.saveState();

        canvas.transform(AffineTransform.getTranslateInstance(matrix.getLeft(), matrix.getBottom()));
        // mirror y axis
        canvas.transform(AffineTransform.getTranslateInstance(0, matrix.getHeight()));
        canvas.transform(AffineTransform.getScaleInstance(1, -1));

        // render node
        stampRenderer.drawStamp(canvas, node, node.getFrame().getRectF(), matrix.getHeight());
        canvas.restoreState();
    }

    @Override
    public void execute(SkitchDomNode node) {

    }
}
