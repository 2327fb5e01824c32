// Stand-in for the maker's business-card library (com.evernote.cardscan: card OCR on the maker's scanning server,
// LinkedIn look-ups), which no registry serves. The account's entry to the library: card scans,
// contact searches, the ENML form of a contact note and the LinkedIn connection. With no scanning server,
// a scan reads nothing off the card (a PARSE error, or NOT_ALLOWED once the account's card scanning period
// has ended); a contact note's ENML is written and read here.
package com.evernote.cardscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.cardscan.socialsearch.SocialSearchManager;

import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardscanManager {

    /** When the account's card scanning ends (ms since the epoch; 0 when unknown or never allowed). */
    public interface EndDateProvider {
        long getEndDate();
    }

    /** What a scan or search found. */
    public static final class ScanResult {
        @Nullable
        private final ContactNoteData mContactNoteData;
        @Nullable
        private final CardscanError mParseError;
        @Nullable
        private final CardscanError mLinkedInError;

        public ScanResult(@Nullable ContactNoteData contactNoteData, @Nullable CardscanError parseError,
                          @Nullable CardscanError linkedInError) {
            mContactNoteData = contactNoteData;
            mParseError = parseError;
            mLinkedInError = linkedInError;
        }

        @Nullable
        public ContactNoteData getContactNoteData() {
            return mContactNoteData;
        }

        @Nullable
        public CardscanError getParseError() {
            return mParseError;
        }

        @Nullable
        public CardscanError getLinkedInError() {
            return mLinkedInError;
        }
    }

    private static final String PREF_LINKED_IN_TOKEN = "linkedin_token";
    private static final String PREF_LINKED_IN_TRIAL_END = "linkedin_trial_end";
    private static final Pattern MEDIA = Pattern.compile("<en-media([^>]*?)hash=\"([0-9a-fA-F]+)\"");
    private static final Pattern FIELD = Pattern.compile("<div data-field=\"([A-Z_]+)\">(.*?)</div>", Pattern.DOTALL);

    private final Context mContext;
    private final SQLiteOpenHelper mDatabase;
    private final SharedPreferences mPreferences;
    private final EndDateProvider mEndDateProvider;

    public CardscanManager(Context context, SQLiteOpenHelper database, SharedPreferences preferences,
                           EndDateProvider endDateProvider) {
        mContext = context.getApplicationContext();
        mDatabase = database;
        mPreferences = preferences;
        mEndDateProvider = endDateProvider;
    }

    public boolean isCardScanningAllowed() {
        return mEndDateProvider.getEndDate() > System.currentTimeMillis();
    }

    /** Reads the card in the image. */
    public ScanResult scanImage(Uri imageUri) {
        if (!isCardScanningAllowed()) {
            return new ScanResult(null, new CardscanError(CardscanError.NOT_ALLOWED, null), null);
        }
        return new ScanResult(new ContactNoteData(null, null, null, imageUri.toString()),
                new CardscanError(CardscanError.PARSE, null), linkedInError());
    }

    /** Looks the contact's fields (an email) up on LinkedIn. */
    public ScanResult searchByFields(ContactNoteData searchData) {
        return new ScanResult(new ContactNoteData(null, null, null, null), null, linkedInError());
    }

    @Nullable
    private CardscanError linkedInError() {
        return isLinkedInConnected() ? null : new CardscanError(CardscanError.LINKED_IN_NOT_CONNECTED, null);
    }

    public SocialSearchManager getSocialSearchManager() {
        return new SocialSearchManager(isLinkedInConnected());
    }

    public boolean isLinkedInConnected() {
        return !TextUtils.isEmpty(mPreferences.getString(PREF_LINKED_IN_TOKEN, null));
    }

    public boolean isLinkedInSignedIn() {
        return isLinkedInConnected();
    }

    public boolean isLinkedInAuthorized() {
        return isLinkedInConnected();
    }

    public void logoutLinkedIn() {
        mPreferences.edit().remove(PREF_LINKED_IN_TOKEN).apply();
    }

    public boolean isLinkedInTrialActive() {
        return mPreferences.getLong(PREF_LINKED_IN_TRIAL_END, 0L) > System.currentTimeMillis();
    }

    /**
     * The contact as the body of a contact note: one div a field, then the card images and the profile picture
     * as the note's media (by hash). The maker's library reads image files here, hence the declared exception.
     */
    public String toEnml(ContactNoteData data) throws FileNotFoundException {
        StringBuilder enml = new StringBuilder("<div class=\"contact\">");
        for (ContactNoteDataField field : data.getFields()) {
            if (TextUtils.isEmpty(field.getValue())) {
                continue;
            }
            enml.append("<div data-field=\"").append(field.getType().name()).append("\">")
                    .append(TextUtils.htmlEncode(field.getValue())).append("</div>");
        }
        for (String hash : data.getCardImageHashes()) {
            enml.append("<en-media type=\"image/jpeg\" hash=\"").append(hash).append("\"/>");
        }
        if (data.getProfileImageHash() != null) {
            enml.append("<en-media type=\"image/jpeg\" alt=\"profile\" hash=\"")
                    .append(data.getProfileImageHash()).append("\"/>");
        }
        return enml.append("</div>").toString();
    }

    /**
     * The contact written by {@link #toEnml}; a note of another form gives a contact without fields. A missing
     * note body cannot be parsed.
     */
    public ContactNoteData parseNote(String enml) throws XmlPullParserException {
        if (enml == null) {
            throw new XmlPullParserException("no contact note to parse");
        }
        List<ContactNoteDataField> fields = new ArrayList<>();
        Matcher matcher = FIELD.matcher(enml == null ? "" : enml);
        while (matcher.find()) {
            ContactNoteDataField.ContactNoteDataFieldType type;
            try {
                type = ContactNoteDataField.ContactNoteDataFieldType.valueOf(matcher.group(1));
            } catch (IllegalArgumentException e) {
                continue;
            }
            String value = android.text.Html.fromHtml(matcher.group(2), android.text.Html.FROM_HTML_MODE_LEGACY).toString();
            fields.add(new ContactNoteDataField(type, null, null, value));
        }
        ContactNoteData data = new ContactNoteData(fields, null, null, null);
        Matcher media = MEDIA.matcher(enml);
        while (media.find()) {
            if (media.group(1).contains("alt=\"profile\"")) {
                data.setProfileImageHash(media.group(2));
            } else {
                data.addCardImageHash(media.group(2));
            }
        }
        return data;
    }
}
