/*
 * Copies the thirteen @State fields of QuickSendFragment into a Bundle and back, using each
 * field's own name as its key. save writes every field through the shared InjectionHelper, and
 * restore reads each one back with the matching typed getter. The two methods must use the same
 * key and type for every field, or a value saved by save would come back wrong or missing in
 * restore. Nothing in this class adds entries to BUNDLERS, so it is handed to the helper empty.
 */
package com.evernote.note.composer;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * The type bound lets any subclass of QuickSendFragment reuse this saver, because it only touches
 * fields declared on the base class.
 */
public class QuickSendFragment$$StateSaver<T extends QuickSendFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

    /**
     * Built once when the class loads and shared by both methods; the string passed here is this
     * class's own qualified name.
     */
    private static final InjectionHelper HELPER = new InjectionHelper(
            "com.evernote.note.composer.QuickSendFragment$$StateSaver",
            QuickSendFragment$$StateSaver.BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        target.mShowTags = HELPER.getBoolean(state, "mShowTags");
        target.mKeyBoxesChecked = HELPER.getBoolean(state, "mKeyBoxesChecked");
        target.mShowShareText = HELPER.getBoolean(state, "mShowShareText");
        target.mResultPosted = HELPER.getBoolean(state, "mResultPosted");
        // The cast is needed because the parcelable getter returns a general type; the value was
        // written by save as a NotebookInfo.
        target.mNotebookInfo = (QuickSendFragment.NotebookInfo) HELPER.getParcelable(state, "mNotebookInfo");
        target.mToastWithNotebookNameId = HELPER.getInt(state, "mToastWithNotebookNameId");
        target.mEducationMessage = HELPER.getString(state, "mEducationMessage");
        target.mEducationTitle = HELPER.getString(state, "mEducationTitle");
        target.mInitialNotebookGuid = HELPER.getString(state, "mInitialNotebookGuid");
        target.mCheckBoxText = HELPER.getString(state, "mCheckBoxText");
        target.mToastUnchecked = HELPER.getString(state, "mToastUnchecked");
        target.mToastChecked = HELPER.getString(state, "mToastChecked");
        // Restores the tag list as a whole; onViewCreated then hands it to setTags to rebuild the
        // bubbles.
        target.mTags = HELPER.getStringArrayList(state, "mTags");
    }

    @Override
    public void save(T target, Bundle state) {
        HELPER.putBoolean(state, "mShowTags", target.mShowTags);
        HELPER.putBoolean(state, "mKeyBoxesChecked", target.mKeyBoxesChecked);
        HELPER.putBoolean(state, "mShowShareText", target.mShowShareText);
        HELPER.putBoolean(state, "mResultPosted", target.mResultPosted);
        HELPER.putParcelable(state, "mNotebookInfo", target.mNotebookInfo);
        HELPER.putInt(state, "mToastWithNotebookNameId", target.mToastWithNotebookNameId);
        HELPER.putString(state, "mEducationMessage", target.mEducationMessage);
        HELPER.putString(state, "mEducationTitle", target.mEducationTitle);
        HELPER.putString(state, "mInitialNotebookGuid", target.mInitialNotebookGuid);
        HELPER.putString(state, "mCheckBoxText", target.mCheckBoxText);
        HELPER.putString(state, "mToastUnchecked", target.mToastUnchecked);
        HELPER.putString(state, "mToastChecked", target.mToastChecked);
        HELPER.putStringArrayList(state, "mTags", target.mTags);
    }
}
