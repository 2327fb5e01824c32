/*
 * Maps the PageNavigator callbacks onto the shared TtsManager. Back plays or resumes, reload
 * plays, home pauses and forward stops. Close releases the player and restores the note's editing
 * UI.
 */
package com.evernote.ui.note;

import android.view.View;

import com.evernote.util.HandlerUtil;
import com.obnevio.everheadset.tts.TtsManager;

import java.util.Objects;

import navigation.PageNavigator;

class MenuSkittleCallbacks implements PageNavigator {

    CeNoteFragment fragment;

    MenuSkittleCallbacks(CeNoteFragment cefixme) {
        fragment = cefixme;
    }

    @Override
    public void back() {
        TtsManager ttsManager = TtsManager.INSTANCE;
        // If playback is already on, back only calls resume. Otherwise it toggles playback and
        // shows the controller's loading state.
        if (ttsManager.isPlaying()) {
            ttsManager.resume();
        } else {
            ttsManager.togglePlayback();
            fragment.ttsControllerView.showLoading();
        }
    }

    @Override
    public void reload() {
        TtsManager ttsManager = TtsManager.INSTANCE;
        ttsManager.play();
    }

    @Override
    public void home() {
        TtsManager.INSTANCE.pause();
    }

    @Override
    public void close() {
        fragment.ttsControllerView.setVisibility(View.GONE);
        fragment.animatedContainer.setVisibility(View.VISIBLE);
        TtsManager.INSTANCE.release();
        // The skittle is reset only for an editable note, on the main thread. Passing false shows
        // the edit button and hides the lock button.
        if (fragment.isEditable2()) {
            EditSkittle editSkittle = fragment.editSkittle;
            Objects.requireNonNull(editSkittle);
            HandlerUtil.runOnMainThread(new SkittleVisibilityTask(editSkittle, false));
        }
        fragment.updateEditSkittleAppearance();
    }

    @Override
    public void forward() {
        TtsManager.INSTANCE.stopPlayback();
    }
}
