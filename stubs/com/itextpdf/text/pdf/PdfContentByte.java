// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfContentByte, a page's drawing canvas (paths, colours, text,
// images), handed on to OpenPDF's com.lowagie.text.pdf.PdfContentByte.
package com.itextpdf.text.pdf;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;

public class PdfContentByte {
    public static final int ALIGN_LEFT = com.lowagie.text.pdf.PdfContentByte.ALIGN_LEFT;
    public static final int ALIGN_RIGHT = com.lowagie.text.pdf.PdfContentByte.ALIGN_RIGHT;
    public static final int LINE_CAP_ROUND = com.lowagie.text.pdf.PdfContentByte.LINE_CAP_ROUND;
    public static final int LINE_JOIN_ROUND = com.lowagie.text.pdf.PdfContentByte.LINE_JOIN_ROUND;

    private final com.lowagie.text.pdf.PdfContentByte cb;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte cb) {
        this.cb = cb;
    }

    public void saveState() {
        cb.saveState();
    }

    public void restoreState() {
        cb.restoreState();
    }

    public void transform(AffineTransform af) {
        cb.transform(af);
    }

    public void setGState(PdfGState gstate) {
        cb.setGState(gstate.unwrap());
    }

    public void setLineWidth(float width) {
        cb.setLineWidth(width);
    }

    public void setLineCap(int style) {
        cb.setLineCap(style);
    }

    public void setLineJoin(int style) {
        cb.setLineJoin(style);
    }

    public void setColorStroke(BaseColor color) {
        cb.setColorStroke(color);
    }

    public void setColorFill(BaseColor color) {
        cb.setColorFill(color);
    }

    public void moveTo(float x, float y) {
        cb.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        cb.lineTo(x, y);
    }

    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        cb.curveTo(x1, y1, x2, y2, x3, y3);
    }

    public void closePath() {
        cb.closePath();
    }

    public void fill() {
        cb.fill();
    }

    public void stroke() {
        cb.stroke();
    }

    public void fillStroke() {
        cb.fillStroke();
    }

    public void addImage(Image image) throws DocumentException {
        try {
            cb.addImage(image.unwrap());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void beginText() {
        cb.beginText();
    }

    public void endText() {
        cb.endText();
    }

    public void setFontAndSize(BaseFont bf, float size) {
        cb.setFontAndSize(bf.unwrap(), size);
    }

    public void setTextRenderingMode(int rendering) {
        cb.setTextRenderingMode(rendering);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation) {
        cb.showTextAligned(alignment, text, x, y, rotation);
    }
}
