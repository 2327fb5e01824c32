/*
 * Implements AccountManager2's search calls. search forwards its identifier to querySuggestions
 * with no count consumer and a limit of zero. querySuggestions then turns the identifier into
 * request parameters through ParamsBuilder.
 */
package com.evernote.note.composer.richtext;

import com.evernote.util.ParamsBuilder;
import logging2.Logger2;
import androidx.core.util.Consumer;

public class RichTextSearchPresenter implements AccountManager2 {

    static {
        Logger2.forClass(RichTextComposerCe.class);
    }

    @Override
    public void search(String identifier) {
        querySuggestions(identifier, null, 0);
        throw null;
    }

    @Override
    public void fail() {
        throw null;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setListener(AccountManager2.SearchListener searchListener) {
    }

    public void querySuggestions(String identifier, Consumer<Integer> countConsumer, int limit) {
        String i=identifier;
        // A null identifier is sent as an empty value string instead.
        if(i ==null) {
            identifier = "";
        }
        ParamsBuilder d= ParamsBuilder.create();
        d.put("value",identifier);
        d.put("highlight",("none"));
        d.put("limit", "999");
        throw null;
    }
}
