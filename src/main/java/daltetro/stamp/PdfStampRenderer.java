package daltetro.stamp;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.obnevio.R;

import daltetro.pdf.PathParser;

/**
 * Draws a Daltetro stamp into a PDF page: the ring (CircleGlyph) with its shadow, then the glyph of the stamp's kind
 * (checkmark for approved, cross for rejected, question and exclamation marks, bulb for perfect), filled with the
 * kind's colour and outlined in semi-transparent white. The canvas is expected with its y axis pointing down from the
 * top of the page (as DaltetroPdfRenderer sets it), so a stamp frame is drawn where it stands in the markup.
 */
public class PdfStampRenderer {

    private final Resources resources;
    private final CircleGlyph circle = new CircleGlyph();
    private final CheckmarkGlyph checkmark = new CheckmarkGlyph();
    private final CrossGlyph cross = new CrossGlyph();
    private final QuestionGlyph question = new QuestionGlyph();
    private final ExclamationGlyph exclamation = new ExclamationGlyph();
    private final BulbGlyph bulb = new BulbGlyph();

    public PdfStampRenderer(Resources resources) {
        this.resources = resources;
    }

    /**
     * Draws the stamp centred in its frame, the glyph geometry (drawn in a DaltetroStampBase.ORIGINAL_RECT square)
     * scaled to the frame's smaller side. A frame lying wholly above or below the page is not drawn.
     */
    public void drawStamp(PdfContentByte canvas, SkitchDomStamp stamp, RectF frame, float pageHeight) {
        if (frame.isEmpty() || frame.bottom <= 0 || frame.top >= pageHeight) {
            return;
        }
        String kind = stamp instanceof SkitchDomStampImpl ? ((SkitchDomStampImpl) stamp).getStampName() : null;
        float scale = Math.min(frame.width(), frame.height()) / DaltetroStampBase.ORIGINAL_RECT;
        BaseColor color = new BaseColor(resources.getColor(colorFor(kind), null));

        canvas.saveState();
        canvas.transform(AffineTransform.getTranslateInstance(frame.centerX(), frame.centerY()));

        // renderShadow moves the path it is given: each shadow works on a copy
        circle.renderShadow(canvas, new Path(circle.getPath()), scale);
        circle.renderStroked(canvas, scale);
        circle.renderOutlined(canvas, color, scale);

        StampShape glyph = glyphFor(kind);
        glyph.renderShadow(canvas, new Path(glyph.getPath()), scale);
        drawGlyph(canvas, glyph, color, scale);

        canvas.restoreState();
    }

    /** Outlines the glyph in semi-transparent white, then fills it with the stamp's colour over the outline's inner half. */
    private void drawGlyph(PdfContentByte canvas, StampShape glyph, BaseColor color, float scale) {
        canvas.saveState();
        PathParser outline = new PathParser();
        outline.parse(glyph.getPathBuilder().toString());
        glyph.renderElements(canvas, outline, scale);
        canvas.setLineWidth(DaltetroStampBase.STROKE_WIDTH * scale);
        canvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
        canvas.setColorStroke(new BaseColor(DaltetroStampBase.SEMI_TRANSPARENT_WHITE));
        canvas.stroke();

        PathParser fill = new PathParser();
        fill.parse(glyph.getPathBuilder().toString());
        glyph.renderElements(canvas, fill, scale);
        canvas.setColorFill(color);
        canvas.fill();
        canvas.restoreState();
    }

    /** The glyph of a stamp kind ("com.evernote.daltetro.approved", ...); a stamp of no known kind shows a checkmark. */
    private StampShape glyphFor(String kind) {
        if (kind != null) {
            if (kind.endsWith(".rejected")) {
                return cross;
            }
            if (kind.endsWith(".question")) {
                return question;
            }
            if (kind.endsWith(".exclaim")) {
                return exclamation;
            }
            if (kind.endsWith(".perfect")) {
                return bulb;
            }
        }
        return checkmark;
    }

    private static int colorFor(String kind) {
        if (kind != null) {
            if (kind.endsWith(".rejected")) {
                return R.color.daltetro_stamp_rejected;
            }
            if (kind.endsWith(".question")) {
                return R.color.daltetro_stamp_question;
            }
            if (kind.endsWith(".exclaim")) {
                return R.color.daltetro_stamp_exclaim;
            }
            if (kind.endsWith(".perfect")) {
                return R.color.daltetro_stamp_perfect;
            }
        }
        return R.color.daltetro_stamp_approved;
    }
}
