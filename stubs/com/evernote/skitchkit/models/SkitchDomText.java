// Stand-in for skitchkit's SkitchDomText (com.evernote.skitchkit.models): a text of a drawing, drawn
// from its origin (top left of the first line) in a font, style and direction.
package com.evernote.skitchkit.models;

public class SkitchDomText extends SkitchDomNode {

    public enum TextDirection {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT;

        /** The direction of the text's first strongly directed character; left to right if none. */
        public static TextDirection getDirectionFromText(String text) {
            if (text != null) {
                for (int i = 0; i < text.length(); i++) {
                    byte d = Character.getDirectionality(text.charAt(i));
                    if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                        return RIGHT_TO_LEFT;
                    }
                    if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                        return LEFT_TO_RIGHT;
                    }
                }
            }
            return LEFT_TO_RIGHT;
        }
    }

    public enum TextStyle {
        /** Plain text on the drawing. */
        PARAGRAPH_TEXT,
        /** Text in an outlined bubble. */
        BUBBLE_TEXT,
        /** A label that is not drawn into exports. */
        LABEL_TEXT
    }

    private String text;
    private SkitchDomPoint origin;
    private SkitchDomFont font;
    private TextStyle textStyle;
    private SkitchDomColor strokeColor;
    private SkitchDomColor fillColor;

    public SkitchDomText(String text, SkitchDomPoint origin, SkitchDomFont font, TextStyle textStyle,
                         SkitchDomColor strokeColor, SkitchDomColor fillColor) {
        this.text = text;
        this.origin = origin;
        this.font = font;
        this.textStyle = textStyle;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    public String getText() {
        return text;
    }

    public SkitchDomPoint getOrigin() {
        return origin;
    }

    public SkitchDomFont getFont() {
        return font;
    }

    public TextDirection getDirection() {
        return TextDirection.getDirectionFromText(text);
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public SkitchDomColor getStrokeColor() {
        return strokeColor;
    }

    public SkitchDomColor getFillColor() {
        return fillColor;
    }
}
