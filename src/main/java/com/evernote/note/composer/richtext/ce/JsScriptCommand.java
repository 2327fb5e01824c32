/*
 * Command that wraps a fixed script string, returned both as the script to run and as its text;
 * the public constructor takes a fresh id from the shared counter.
 */
package com.evernote.note.composer.richtext.ce;

public class JsScriptCommand extends CeElement {

    private final String script;

    public JsScriptCommand(final String script) {
        this(script, CeElement.counter.getAndIncrement());
    }

    @Override
    public String script() {
        return script;
    }

    @Override
    public String toString() {
        return script;
    }

    protected JsScriptCommand(final String script, int id) {
        super(id);
        this.script = script;
    }
}
