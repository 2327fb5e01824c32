package com.evernote.cardscan;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.note.composer.draft.DraftCallback;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.FileUtils2;

import logging2.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a NoteCreator saves for a scanned business card: the contact's fields as the note body
 * (CardscanManager.toEnml), the card photo and the contact's profile picture as the note's
 * images, the contact's name as the title and the tags the camera was given.
 */
public class CardscanNoteParams extends DraftCallback {

    protected static final Logger2 log = Logger2.forTag("CardscanNoteParams");

    private static final String ENML_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>";
    private static final String ENML_END = "</en-note>";

    private final Account2 account;
    private final ContactNoteData contactNoteData;
    private final File cardImage;
    @Nullable
    private final Uri profilePictureUri;
    private final String title;
    @Nullable
    private final List<String> tags;

    private List<DraftResource> resources;

    public CardscanNoteParams(Account2 account, ContactNoteData contactNoteData, File cardImage,
                              @Nullable Uri profilePictureUri, String title, @Nullable List<String> tags) {
        this.account = account;
        this.contactNoteData = contactNoteData;
        this.cardImage = cardImage;
        this.profilePictureUri = profilePictureUri;
        this.title = title;
        this.tags = tags;
    }

    @Override
    public void getMetaInfo(MetaInfo metaInfo) {
        if (metaInfo != null) {
            metaInfo.setTitle(title);
        }
    }

    /** The images are hashed first, so that the body's en-media name them. */
    @Override
    public List<DraftResource> getResources() throws IOException {
        if (resources == null) {
            List<DraftResource> list = new ArrayList<>();
            if (cardImage != null && cardImage.exists()) {
                byte[] hash = FileUtils2.computeMd5(cardImage, new byte[8192], null, false);
                contactNoteData.addCardImageHash(EdamEncoder.bytesToHex(hash));
                list.add(new DraftResource(Uri.fromFile(cardImage), hash, "image/jpeg", cardImage.length()));
            }
            if (profilePictureUri != null && profilePictureUri.getPath() != null) {
                File picture = new File(profilePictureUri.getPath());
                if (picture.exists()) {
                    byte[] hash = FileUtils2.computeMd5(picture, new byte[8192], null, false);
                    contactNoteData.setProfileImageHash(EdamEncoder.bytesToHex(hash));
                    list.add(new DraftResource(Uri.fromFile(picture), hash, "image/jpeg", picture.length()));
                }
            }
            resources = list;
        }
        return resources;
    }

    /** The body comes as text (getSimpleRichTextContent). */
    @Override
    public Uri getSourceENMLUri() {
        return null;
    }

    @Override
    public String getSimpleRichTextContent() throws IOException {
        getResources();
        return ENML_START + CardscanManagerHelper.createManager(Evernote.getAppContext(), account).toEnml(contactNoteData) + ENML_END;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public void onSaveFinish(String error, String noteGuid, boolean conflictingSave) {
        if (error != null) {
            log.error("card note not saved: " + error, null);
        } else {
            log.debug("card note saved: " + noteGuid, null);
        }
    }
}
