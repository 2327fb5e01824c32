package daltetro.pdf;

import java.util.ArrayList;

/**
 * The system font files FontManager tries by default, Latin first, then the fonts that cover other
 * scripts (Arabic, Hebrew, Devanagari, Thai) and the CJK fallback. Files missing on a device are
 * skipped by FontManager.
 */
public class DefaultFontPaths extends ArrayList<String> {
    public DefaultFontPaths() {
        add("/system/fonts/Roboto-Regular.ttf");
        add("/system/fonts/DroidSans.ttf");
        add("/system/fonts/NotoNaskhArabic-Regular.ttf");
        add("/system/fonts/NotoSansHebrew-Regular.ttf");
        add("/system/fonts/NotoSansDevanagari-Regular.ttf");
        add("/system/fonts/NotoSansThai-Regular.ttf");
        add("/system/fonts/DroidSansFallback.ttf");
    }
}
