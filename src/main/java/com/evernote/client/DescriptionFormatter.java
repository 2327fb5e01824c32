package com.evernote.client;

import java.util.regex.Pattern;

/**
 * Puts a notebook description typed by the user into the form the service accepts (EDAM's
 * business notebook description rule): no control characters or line and paragraph separators
 * anywhere, and no space of any kind at either end. Line breaks become spaces.
 */
public final class DescriptionFormatter {

    static final DescriptionFormatter INSTANCE = new DescriptionFormatter();

    private static final Pattern BREAKS = Pattern.compile("[\\p{Cc}\\p{Zl}\\p{Zp}]+");
    private static final Pattern EDGE_SPACES = Pattern.compile("^[\\p{Z}\\s]+|[\\p{Z}\\s]+$");

    private DescriptionFormatter() {
    }

    /** The description as sent to the service; null stays null, blank text gives "". */
    public String format(String text) {
        if (text == null) {
            return null;
        }
        String oneLine = BREAKS.matcher(text).replaceAll(" ");
        return EDGE_SPACES.matcher(oneLine).replaceAll("");
    }
}
