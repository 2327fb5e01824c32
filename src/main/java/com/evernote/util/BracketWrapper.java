/*
 * Maps a string to itself in square brackets, followed by one space.
 */
package com.evernote.util;

class BracketWrapper implements io.reactivex.functions.Function {
    @Override
    public Object apply(Object string) throws Exception {
        return "[" + (String) string + "] ";
    }
}
