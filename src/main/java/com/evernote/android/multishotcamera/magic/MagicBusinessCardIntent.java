package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;

/**
 * The extras the camera starts the business card screen (MagicCardscanActivity) with: the image of
 * the card and, taken over from the camera's own MagicIntent, the note, space, notebook and tags the
 * captures go to. Uses MagicIntent's keys for what it takes over.
 */
public final class MagicBusinessCardIntent {

    private static final String IMAGE_RESULT = "IMAGE_RESULT";

    public static MagicBusinessCardIntent wrap(@Nullable Intent intent) {
        return new MagicBusinessCardIntent(intent == null ? null : intent.getExtras());
    }

    /**
     * A card scan of the camera session that the MagicIntent started.
     */
    public static MagicBusinessCardIntent fromMagicIntent(@NonNull MagicIntent magicIntent) {
        Bundle bundle = new Bundle();
        bundle.putString(MagicIntent.NOTE_GUID, magicIntent.getNoteGuid());
        bundle.putString(MagicIntent.COOPERATION_SPACE_GUID, magicIntent.getCooperationSpaceGuid());
        bundle.putStringArrayList(MagicIntent.TAG_LIST, magicIntent.getTags());
        NotebookMetaData.putInBundle(bundle, magicIntent.getNotebookMetaData());
        return new MagicBusinessCardIntent(bundle);
    }

    private final Bundle mBundle;

    private MagicBusinessCardIntent(@Nullable Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public MagicBusinessCardIntent setImageResult(@Nullable MagicImageResult imageResult) {
        mBundle.putParcelable(IMAGE_RESULT, imageResult);
        return this;
    }

    /**
     * The extras to put on the card screen's intent.
     */
    public Bundle getBundle() {
        return mBundle;
    }

    @Nullable
    public MagicImageResult getImageResult() {
        return mBundle.getParcelable(IMAGE_RESULT);
    }

    @Nullable
    public String getNoteGuid() {
        return mBundle.getString(MagicIntent.NOTE_GUID, null);
    }

    @Nullable
    public String getCooperationSpaceGuid() {
        return mBundle.getString(MagicIntent.COOPERATION_SPACE_GUID, null);
    }

    @Nullable
    public NotebookMetaData getNotebookMetaData() {
        return NotebookMetaData.fromBundle(mBundle);
    }

    @Nullable
    public ArrayList<String> getTags() {
        return mBundle.getStringArrayList(MagicIntent.TAG_LIST);
    }
}
