// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.BaseColor, an ARGB colour; OpenPDF takes it as java.awt.Color.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
    public BaseColor(int argb) {
        super(argb, true);
    }
}
