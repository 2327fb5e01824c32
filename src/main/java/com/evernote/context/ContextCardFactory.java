package com.evernote.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the cards ContextFragment shows from the wrapped context items: one card (layout context_card) per
 * item, bound to its note or its related content.
 */
public final class ContextCardFactory {

    private ContextCardFactory() {
    }

    /**
     * One card per wrapper, in order, inflated for the given parent (not attached to it: the container adds them
     * with setCards).
     */
    public static ArrayList<ContextCard> createCards(Context context, ViewGroup parent, List<ContextItemWrapper> wrappers) {
        ArrayList<ContextCard> cards = new ArrayList<>();
        if (wrappers == null) {
            return cards;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ContextItemWrapper wrapper : wrappers) {
            ContextCard card = (ContextCard) inflater.inflate(R.layout.context_card, parent, false);
            card.setContextItemWrapper(wrapper);
            if (wrapper.getNote() != null) {
                card.updateWithNote(context, wrapper.getNote(), wrapper.isNoteLinked(), wrapper.isBusinessNote());
            } else if (wrapper.getRelatedContent() != null) {
                card.updateWithRelatedContent(context, wrapper.getRelatedContent());
            } else {
                continue;
            }
            cards.add(card);
        }
        return cards;
    }
}
