package daltetro.text;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.icu.text.Bidi;
import android.os.Build;

/**
 * Prepares a line of text for a PDF canvas, which draws glyphs in the order given: Arabic letters are
 * joined into their contextual forms and the line is put in visual order for its run direction
 * (2 left-to-right, 3 right-to-left, the PDF writer's run-direction values).
 */
public class TextShaper {
    private static final int RUN_DIRECTION_RTL = 3;

    private final int runDirection;
    private final int options;

    /**
     * @param options extra ArabicShaping option bits, added to the letter shaping
     */
    public TextShaper(int runDirection, int options) {
        this.runDirection = runDirection;
        this.options = options;
    }

    public String shape(String text) {
        // android.icu comes with API 24; older systems get the text as it is.
        if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return text;
        }
        String shaped;
        try {
            shaped = new ArabicShaping(ArabicShaping.LETTERS_SHAPE | options).shape(text);
        } catch (ArabicShapingException e) {
            shaped = text;
        }
        Bidi bidi = new Bidi(shaped, runDirection == RUN_DIRECTION_RTL ? Bidi.RTL : Bidi.LTR);
        return bidi.writeReordered(Bidi.DO_MIRRORING);
    }
}
