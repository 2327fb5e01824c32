package com.evernote.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.ContactNoteDataField;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;

import java.util.List;

import logging2.Logger2;

/**
 * Turns a scanned business card (its contact fields) into what the card screens offer: click listeners that mail,
 * call, text, map or open the Twitter page of a field's value, the card as shared text, and the card as a new
 * contact for the contacts app.
 */
public class DescriptionWatcher {

    private static final Logger2 LOGGER = Logger2.forTag("DescriptionWatcher");

    /** The contacts app's insert screen takes up to three e-mail addresses and three phone numbers. */
    private static final String[][] EMAIL_KEYS = {
            {ContactsContract.Intents.Insert.EMAIL, ContactsContract.Intents.Insert.EMAIL_TYPE},
            {ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE},
            {ContactsContract.Intents.Insert.TERTIARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE}};
    private static final String[][] PHONE_KEYS = {
            {ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.PHONE_TYPE},
            {ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE},
            {ContactsContract.Intents.Insert.TERTIARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE}};

    private final Context context;

    public DescriptionWatcher(Context context) {
        this.context = context;
    }

    public View.OnClickListener createEmailListener(String email) {
        return opener(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email.trim(), null)));
    }

    public View.OnClickListener createCallListener(String number) {
        return opener(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)));
    }

    public View.OnClickListener createSmsListener(String number) {
        return opener(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number.trim(), null)));
    }

    public View.OnClickListener createMapListener(String address) {
        return opener(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address.trim()))));
    }

    /** The value is a handle ("@name" or "name") or already the page's address. */
    public View.OnClickListener createTwitterListener(String handle) {
        String value = handle.trim();
        Uri uri;
        if (value.startsWith("http://") || value.startsWith("https://")) {
            uri = Uri.parse(value);
        } else {
            if (value.startsWith("@")) {
                value = value.substring(1);
            }
            uri = Uri.parse("https://twitter.com/" + Uri.encode(value));
        }
        return opener(new Intent(Intent.ACTION_VIEW, uri));
    }

    private View.OnClickListener opener(final Intent intent) {
        return v -> {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOGGER.error("no app for " + intent, e);
            }
        };
    }

    /** The card as plain text ("label: value" a line, name first), to share with another app. */
    public Intent buildShareIntent(ContactNoteData noteData) {
        StringBuilder text = new StringBuilder();
        String name = firstValue(noteData, ContactNoteDataFieldType.NAME);
        for (ContactNoteDataField field : noteData.getFields()) {
            if (field == null || TextUtils.isEmpty(field.getValue())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            if (field.getType() != ContactNoteDataFieldType.NAME) {
                String label = TextUtils.isEmpty(field.getLabel()) ? field.getType().name().toLowerCase() : field.getLabel();
                text.append(label).append(": ");
            }
            text.append(field.getValue());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (name != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return Intent.createChooser(intent, name);
    }

    /** The contacts app's "new contact" screen, filled in from the card. */
    public Intent buildIntent(ContactNoteData contactData) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        putIfSet(intent, ContactsContract.Intents.Insert.NAME, firstValue(contactData, ContactNoteDataFieldType.NAME));
        putIfSet(intent, ContactsContract.Intents.Insert.COMPANY, firstValue(contactData, ContactNoteDataFieldType.COMPANY));
        putIfSet(intent, ContactsContract.Intents.Insert.JOB_TITLE, firstValue(contactData, ContactNoteDataFieldType.TITLE));
        putIfSet(intent, ContactsContract.Intents.Insert.POSTAL, firstValue(contactData, ContactNoteDataFieldType.ADDRESS));
        putIfSet(intent, ContactsContract.Intents.Insert.NOTES, firstValue(contactData, ContactNoteDataFieldType.NOTE));

        int email = 0;
        for (ContactNoteDataField field : contactData.getFields(ContactNoteDataFieldType.EMAIL)) {
            if (email < EMAIL_KEYS.length && !TextUtils.isEmpty(field.getValue())) {
                intent.putExtra(EMAIL_KEYS[email][0], field.getValue());
                intent.putExtra(EMAIL_KEYS[email][1], ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                email++;
            }
        }
        int phone = 0;
        for (ContactNoteDataField field : contactData.getFields()) {
            if (field == null || TextUtils.isEmpty(field.getValue()) || phone >= PHONE_KEYS.length) {
                continue;
            }
            int type;
            switch (field.getType()) {
                case MOBILE:
                    type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                    break;
                case FAX:
                    type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                    break;
                case PHONE:
                    type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                    break;
                default:
                    continue;
            }
            intent.putExtra(PHONE_KEYS[phone][0], field.getValue());
            intent.putExtra(PHONE_KEYS[phone][1], type);
            phone++;
        }
        return intent;
    }

    private static void putIfSet(Intent intent, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }

    private static String firstValue(ContactNoteData data, ContactNoteDataFieldType type) {
        List<ContactNoteDataField> fields = data.getFields(type);
        for (ContactNoteDataField field : fields) {
            if (field != null && !TextUtils.isEmpty(field.getValue())) {
                return field.getValue();
            }
        }
        return null;
    }
}
