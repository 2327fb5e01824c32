// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.awt.geom.AffineTransform, a 2D transform, which OpenPDF
// (com.lowagie) takes as java.awt.geom.AffineTransform.
package com.itextpdf.awt.geom;

public class AffineTransform extends java.awt.geom.AffineTransform {

    private AffineTransform(java.awt.geom.AffineTransform at) {
        super(at);
    }

    public static AffineTransform getTranslateInstance(double tx, double ty) {
        return new AffineTransform(java.awt.geom.AffineTransform.getTranslateInstance(tx, ty));
    }

    public static AffineTransform getScaleInstance(double sx, double sy) {
        return new AffineTransform(java.awt.geom.AffineTransform.getScaleInstance(sx, sy));
    }
}
