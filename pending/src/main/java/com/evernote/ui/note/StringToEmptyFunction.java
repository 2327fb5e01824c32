/*
 * Stateless singleton that passes a string to the fragment's static script-result handler.
 */
package com.evernote.ui.note;

public final class StringToEmptyFunction implements kotlin.jvm.functions.Function1<Object, Object> {
    public static final StringToEmptyFunction instance = new StringToEmptyFunction();

    private StringToEmptyFunction() {
    }

    @Override
    public final Object invoke(Object p1) {
        // The cast fails with ClassCastException on a non-String argument.
        CeNoteFragment.handleScriptResult((String) p1);
        // Always returns an empty string, whatever the handler did.
        return "";
    }
}
