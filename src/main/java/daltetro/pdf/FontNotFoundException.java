package daltetro.pdf;

/**
 * Thrown by FontManager.findFontFor when none of its font files can draw the text.
 */
public class FontNotFoundException extends Exception {
}
