// Stand-in for the maker's business-card library (com.evernote.cardscan: card OCR on the maker's scanning server,
// LinkedIn look-ups), which no registry serves. Merges what a scan found into the contact shown.
package com.evernote.cardscan;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

public final class ContactNoteMerger {

    public static final Logger2 LOGGER = Logger2.forClass(ContactNoteMerger.class);

    private ContactNoteMerger() {
    }

    /** One empty field of each kind a contact screen shows by default. */
    public static List<ContactNoteDataField> createFieldList() {
        List<ContactNoteDataField> fields = new ArrayList<>();
        for (ContactNoteDataField.ContactNoteDataFieldType type : new ContactNoteDataField.ContactNoteDataFieldType[]{
                ContactNoteDataField.ContactNoteDataFieldType.NAME, ContactNoteDataField.ContactNoteDataFieldType.TITLE,
                ContactNoteDataField.ContactNoteDataFieldType.COMPANY, ContactNoteDataField.ContactNoteDataFieldType.EMAIL,
                ContactNoteDataField.ContactNoteDataFieldType.PHONE, ContactNoteDataField.ContactNoteDataFieldType.ADDRESS,
                ContactNoteDataField.ContactNoteDataFieldType.NOTE}) {
            fields.add(new ContactNoteDataField(type, null, null, null));
        }
        return fields;
    }

    /**
     * The target with the found values filled in: an empty field of the target takes the first found value of its
     * kind not in the target yet; found values left over are added. Images and profile pictures are joined.
     */
    public static ContactNoteData merge(@Nullable ContactNoteData found, ContactNoteData target) {
        if (found == null) {
            return target;
        }
        List<ContactNoteDataField> fields = new ArrayList<>(target.getFields());
        List<ContactNoteDataField> left = new ArrayList<>();
        for (ContactNoteDataField field : found.getFields()) {
            if (field.getValue() == null || field.getValue().isEmpty() || fields.contains(field)) {
                continue;
            }
            left.add(field);
        }
        for (int i = 0; i < fields.size(); i++) {
            ContactNoteDataField field = fields.get(i);
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                continue;
            }
            for (ContactNoteDataField candidate : left) {
                if (candidate.getType() == field.getType()) {
                    fields.set(i, candidate);
                    left.remove(candidate);
                    break;
                }
            }
        }
        fields.addAll(left);

        List<String> images = new ArrayList<>(target.getImageData());
        images.addAll(found.getImageData());
        List<String> pictures = new ArrayList<>(target.getProfilePictureUrls());
        for (String url : found.getProfilePictureUrls()) {
            if (!pictures.contains(url)) {
                pictures.add(url);
            }
        }
        return new ContactNoteData(fields, images, pictures, target.getSource() != null ? target.getSource() : found.getSource());
    }
}
