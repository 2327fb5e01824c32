/*
 * Fonts are registered from a list of file paths, so that FontSelector's process() can split text
 * into chunks, each set in the first registered font that has its characters. Registration order
 * therefore decides which font wins, and the default constructor puts Helvetica first. findFontFor
 * picks a single font by measured width. layoutText shapes a string, splits it into chunks and
 * orders the chunks for right-to-left text.
 */
package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchDomText;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import daltetro.text.TextShaper;

public class FontManager extends FontSelector {
    /**
     * Candidate paths; any that do not exist are ignored.
     */
    private List<String> fontPaths;
    /**
     * Set by loadFonts. It includes files that failed to load, which findFontFor still tries.
     */
    private List<File> fontFiles;

    public FontManager() {
        super();
        fontPaths = new DefaultFontPaths();

        // Always add a default font
        try {
            BaseFont helvetica;
            // A failure here is only printed, and the manager continues without a default font.
            helvetica = BaseFont.createFont("Helvetica", "Cp1252", true);
            addFont(new Font(helvetica));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        loadFonts();
    }

    /**
     * No Helvetica is added by this constructor. fontPaths must not be null, because
     * findExistingFiles iterates over it.
     */
    public FontManager(List<String> fontPaths) {
        super();
        this.fontPaths = fontPaths;
        loadFonts();
    }

    /**
     * Each existing file is added in list order with Identity-H encoding. A file that fails to
     * load is skipped silently.
     */
    private void loadFonts() {
        fontFiles = findExistingFiles();
        for (File f : fontFiles) {
            try {
                BaseFont font = BaseFont.createFont(f.getAbsolutePath(), BaseFont.IDENTITY_H, true);
                addFont(new Font(font));
            } catch (Exception e) {
                // This font wasn't loaded for some reason, keep going
            }
        }
    }

    /**
     * Recreates each font from its file and measures the text at 14pt, since getWidth is in
     * thousandths of an em. For example, 5000 becomes 70pt. The widest font wins, and a tie keeps
     * the earlier file. An empty text, or no files, measures 0 everywhere and throws
     * FontNotFoundException.
     */
    public BaseFont findFontFor(String text) throws FontNotFoundException {
        float bestWidth = 0f;
        BaseFont bestFont = null;
        for (File f : fontFiles) {
            try {
                BaseFont font = BaseFont.createFont(f.getAbsolutePath(), BaseFont.IDENTITY_H, true);
                float w = font.getWidth(text);
                float width = 0.001f * w * 14f;
                if (width > bestWidth) {
                    bestWidth = width;
                    bestFont = font;
                }
            } catch (Exception e) {
                // This font wasn't loaded for some reason, keep going
            }
        }

        if (bestFont == null)
            throw new FontNotFoundException();

        return bestFont;
    }

    /**
     * Only existence is checked, not readability. The result keeps fontPaths order and is a new
     * list on every call.
     */
    public List<File> findExistingFiles() {
        List<File> files = new LinkedList<File>();
        for (String path : fontPaths) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }

            files.add(file);
        }

        return files;
    }

    /**
     * The direction is detected from the text itself. The shaped string is split by process, and
     * right-to-left chunks are reversed only when useHindiStopgap is true.
     */
    public Phrase layoutText(String text, boolean useHindiStopgap) {
        SkitchDomText.TextDirection textDirection = SkitchDomText.TextDirection.getDirectionFromText(text);
        TextShaper textShaper;
        if (textDirection == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            textShaper = new TextShaper(3, 0);
        } else {
            textShaper = new TextShaper(2, 0);
        }
        // Do text layout.
        Phrase chunklist = process(textShaper.shape(text));

        // Reverse the chunk order for right-to-left text.
        if (textDirection == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            if (useHindiStopgap) {
                // A Phrase is a list of elements, so Collections.reverse reorders its chunks in
                // place.
                Collections.reverse(chunklist);
            }
        }

        return chunklist;
    }
}
