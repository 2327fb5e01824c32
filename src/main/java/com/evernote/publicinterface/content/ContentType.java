package com.evernote.publicinterface.content;

/**
 * The form a note's draft content has: simple (plain) text, which the editor turns into rich
 * text, or ENML. The value is its MIME type, as the composer is told when it prepares.
 */
public enum ContentType {
    PLAIN_TEXT("text/plain"),
    ENML("application/enml+xml");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
