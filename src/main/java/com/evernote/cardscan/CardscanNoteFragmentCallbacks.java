package com.evernote.cardscan;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.NewNoteFragment;

import java.util.List;
import java.util.Objects;

/**
 * Composer listener for card notes. Once the card view exists, saving is always allowed (the
 * content counts as changed) and the
 * pending resource list is null. Both methods throw if bizCardView is null.
 */
class CardscanNoteFragmentCallbacks extends NewNoteFragment.ComposerListener {

    final CardscanNoteFragment fragment;

    CardscanNoteFragmentCallbacks(CardscanNoteFragment cardscanNoteFragment) {
        super(cardscanNoteFragment);
        this.fragment = cardscanNoteFragment;
    }

    @Override
    public boolean isContentChanged() {
        Objects.requireNonNull(this.fragment.bizCardView);
        return true;
    }

    public List<DraftResource> getPendingResources() {
        Objects.requireNonNull(this.fragment.bizCardView);
        return null;
    }
}
