/*
 * Builders are stored by name, and a builder registered with defaultView true becomes the selected
 * one. register returns the registry so calls can be chained.
 */
package com.evernote.note.composer.richtext;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of block builders by name, with an optional default one.
 */
public class ViewRegistry {

    private Map<String, com.evernote.note.composer.richtext.Views.BlockBuilder> views = new HashMap();

    private com.evernote.note.composer.richtext.Views.BlockBuilder selectedView;

    public ViewRegistry register(com.evernote.note.composer.richtext.Views.BlockBuilder builder, String name, boolean defaultView) {
        // Reusing a name replaces the earlier builder, but a replaced default stays selected.
        views.put(name, builder);
        if (defaultView) {
            // If several registrations pass true, the last one wins; with none, getSelectedView
            // returns null.
            selectedView = builder;
        }
        return this;
    }

    public com.evernote.note.composer.richtext.Views.BlockBuilder getSelectedView() {
        return selectedView;
    }

    public com.evernote.note.composer.richtext.Views.BlockBuilder getView(String name) {
        // Unknown names return null.
        return views.get(name);
    }

    /**
     * Applies the listener to every registered builder.
     */
    public void applyToAll(RichTextComposer.RichTextStyle listener) {
        for (com.evernote.note.composer.richtext.Views.BlockBuilder builder : views.values()) {
            builder.setComposerListener(listener);
        }
    }
}
