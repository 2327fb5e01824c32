/*
 * Holds a ring made of an inner circle of radius 19 and an outer circle of radius 26, both centred
 * at (39.171, 50). After centerMatrix that centre sits at (1.171, 0). The shape can be drawn into
 * an iText PDF stream either filled in a given colour or stroked in semi-transparent white. Both
 * render methods serialise the PathReader, re-parse it with the PDF PathParser and emit its
 * segments at the given scale, then paint. This all happens between saveState and restoreState, so
 * colour and line width do not carry over to later drawing.
 */
package daltetro.stamp;

import android.graphics.Path;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

import pathdata.PathReader;

import daltetro.pdf.PathParser;

/**
 * Class encapsulating the geometry of a circle.
 */
public class CircleGlyph extends StampShape {
    private PathReader pathBuilder = new PathReader();

    public CircleGlyph() {
        pathBuilder.parse("M 39.171 31 C 49.649 31 58.171 39.523 58.171 50 C 58.171 60.477 49.649 69 39.171 69 C 28.694 69 20.171 60.477 20.171 50 C 20.171 39.523 28.694 31 39.171 31 M 39.171 24 C 24.813 24 13.171 35.641 13.171 50 C 13.171 64.359 24.813 76 39.171 76 C 53.529 76 65.171 64.359 65.171 50 C 65.171 35.64 53.53 24 39.171 24 L 39.171 24 Z");
        // move origin to center of circle
        pathBuilder.transform(centerMatrix);
    }

    @Override
    public PathReader getPathBuilder() {
        return pathBuilder;
    }

    @Override
    public Path getPath() {
        return pathBuilder.getPath();
    }

    public void renderOutlined(PdfContentByte pdfConnection, BaseColor outlineColor,
                               float scale) {
        pdfConnection.saveState();

        PathParser parser = new PathParser();
        // Scaling is applied to the parsed copy inside PathParser, so pathBuilder keeps its
        // unscaled coordinates across calls.
        String data = pathBuilder.toString();
        parser.parse(data);
        renderElements(pdfConnection, parser, scale);

        pdfConnection.setColorFill(outlineColor);
        pdfConnection.setColorStroke(outlineColor);
        pdfConnection.fill();
        pdfConnection.restoreState();
    }

    public void renderStroked(PdfContentByte pdfConnection, float scale) {
        pdfConnection.saveState();

        PathParser parser = new PathParser();
        String data = pathBuilder.toString();
        parser.parse(data);
        renderElements(pdfConnection, parser, scale);

        // stroke stamp
        pdfConnection.setLineWidth(DaltetroStampBase.STROKE_WIDTH * scale);
        pdfConnection.setColorFill(new BaseColor(DaltetroStampBase.SEMI_TRANSPARENT_WHITE));
        pdfConnection.setColorStroke(new BaseColor(DaltetroStampBase.SEMI_TRANSPARENT_WHITE));
        pdfConnection.stroke();
        pdfConnection.restoreState();
    }
}
