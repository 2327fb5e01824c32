/*
 * Frame layout that shows a scanned business card note, either read-only (viewing mode) or as
 * editable rows. setRichText parses the note markup into ContactNoteData, hands it to the lazily
 * made field helper and rebuilds the rows in populateFields, then picks the profile, front and
 * back images from the attachment map by hash. The viewing mode must be set before setRichText,
 * because populateFields reads it only while building. saveState and restoreState carry the
 * markup, the mode and the image URIs across re-creation through a Bundle. Text edits in the rows
 * call back to the containing CardscanNoteFragment, and a LinkedIn row stays hidden until its
 * profile lookup answers.
 */
package com.evernote.cardscan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.DescriptionWatcher;
import com.evernote.util.DisplayUtil;
import com.evernote.util.AccountViewUtils;
import com.obnevio.R;
import imaging.ImageLayerHelper;
import logging2.Logger2;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class CardscanBizCardView extends FrameLayout {

    /**
     * Static, so the task classes beside this view can log under the same tag.
     */
    protected static Logger2 log = Logger2.forTag("CardscanBizCardView");

    /**
     * Front image URI. It is set by setImages or restoreState and read by saveState and by the
     * image click handler.
     */
    protected Uri cardUri;
    /**
     * -10 matches no real parent height, so the first changed layout always schedules the
     * minimum-height update.
     */
    protected int lastHeight = -10;
    protected Uri cardBackUri;


    /**
     * Affects three things: edits notify it when it is a CardscanNoteFragment, addTextWatcher
     * skips read-only NewNoteFragment notes, and onLayout skips its height fix for any
     * NewNoteFragment.
     */
    protected EvernoteFragment containingFragment;

    /**
     * Made once in init for the view's account and used for ENML output and social search;
     * setRichText parses with a fresh manager instead.
     */
    CardscanManager cardscanManager;
    private Uri profileUri;
    /**
     * The last parsed note. It stays null until a parse succeeds, and getEnml and getShareIntent
     * return null while it is.
     */
    private ContactNoteData noteData;
    private CardscanFieldHelper fieldHelper;
    /**
     * True gives the read-only layout with action buttons, false gives editor rows. It is read
     * only while rows are built.
     */
    private boolean viewingMode;
    /**
     * Kept so a rebuild can detach the previous watcher from the shared notes field before adding
     * a new one; otherwise watchers would stack up across rebuilds.
     */
    private TextWatcher noteFieldWatcher;


    /**
     * Every constructor ends in init, so the layout and the manager exist however the view is
     * created.
     */
    public CardscanBizCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardscanBizCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CardscanBizCardView(Context context) {
        super(context);
        init();
    }


    /**
     * A single shared instance, so addTextWatcher can remove it before adding it and a field never
     * holds it twice.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only a CardscanNoteFragment hears about edits; any other fragment, or none, is
            // ignored.
            EvernoteFragment fragment = containingFragment;
            if (fragment instanceof CardscanNoteFragment) {
                ((CardscanNoteFragment) fragment).onResumeNote();
            }
        }
    };

    /**
     * Does nothing while the note screen shows the card read-only (the note cannot be edited) or
     * for a null view. View.findViewById also matches
     * the view itself, so passing the notes TextView directly succeeds on the fallback lookup.
     */
    private void addTextWatcher(View fieldView) {
        if (containingFragment instanceof NewNoteFragment && !((NewNoteFragment<?>) containingFragment).canEditNote()) {
            return;
        }

        if (fieldView == null) {
            return;
        }

        // Both editor and viewer rows keep their text under cardscan_viewer_text, while the notes
        // field has its own id.
        EditText textView = fieldView.findViewById(R.id.cardscan_viewer_text);
        if (textView == null) {
            textView = fieldView.findViewById(R.id.cardscan_viewer_notes_special);
            if (textView == null) {
                log.error("couldn't add textwatcher for field", null);
                return;
            }
        }
        // Removing first makes repeated calls for the same view harmless; otherwise each call
        // would add another callback per edit.
        textView.removeTextChangedListener(textWatcher);
        textView.addTextChangedListener(textWatcher);
    }

    /**
     * Appends a 1-pixel gray divider and then an icon button to the row's extra-button strip, so
     * each button has a separator on its left. The row must contain cardscan_item_extra_buttons.
     */
    private void addExtraButton(View fieldView, int imageResource, OnClickListener onClick) {

        LinearLayout buttonsView = fieldView.findViewById(R.id.cardscan_item_extra_buttons);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView button = new ImageView(getContext());

        int padding = (int) getResources().getDimension(R.dimen.cardscan_item_padding);

        button.setImageResource(imageResource);
        button.setLayoutParams(layoutParams);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(onClick);

        // The variable is reused for the divider's own params, which are 1 px wide and full
        // height; the button keeps the params object made earlier.
        layoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        View gray = new View(getContext());
        gray.setLayoutParams(layoutParams);
        gray.setBackgroundColor(getResources().getColor(R.color.cardscan_gray_text));
        buttonsView.addView(gray);

        buttonsView.addView(button);
    }

    /**
     * True for any non-null, non-empty string, whitespace included: " " counts as text.
     */
    private boolean hasText(String text) {
        return text != null && !TextUtils.isEmpty(text);
    }

    /**
     * The comma between title and company shows only when both have text, and a missing view
     * counts as empty. For example, title "CEO" with an empty company hides it. It is called after
     * each of the two is set, so the later call settles it.
     */
    private void updateCommaVisibility() {
        if (isFieldEmpty(R.id.cardscan_viewer_title_special) || isFieldEmpty(R.id.cardscan_viewer_company_special)) {
            findViewById(R.id.cardscan_viewer_comma_special).setVisibility(GONE);
        } else {
            findViewById(R.id.cardscan_viewer_comma_special).setVisibility(VISIBLE);
        }
    }

    /**
     * Looks up the lowercased hash, so the map keys must be lowercase to match. A null hash or an
     * absent entry gives null, which setImages reads as no image.
     */
    private Uri resolveAttachmentUri(Map<String, Attachment> attachments, String hash) {
        Uri uri = null;
        if (hash != null) {
            DraftResource attachment = attachments.get(hash.toLowerCase());
            if (attachment != null) {
                uri = attachment.getUri();
            }
        }
        return uri;
    }

    /**
     * Inflates the editor layout without a parent and adds it as the only child, so later
     * findViewById calls search that tree. Creating the manager throws IllegalStateException when
     * the account's database cannot be opened.
     */
    private void init() {
        View view = DisplayUtil.getLayoutInflater(getContext()).inflate(R.layout.cardscan_editor, null);
        addView(view);
        cardscanManager = CardscanManagerHelper.createManager(getContext(), AccountViewUtils.getAccount(this));
    }

    private void populateFields(ContactNoteData contactNoteData) {

        LayoutInflater inflater = DisplayUtil.getLayoutInflater(this.getContext());
        LinearLayout fieldsLayout = this.findViewById(R.id.cardscan_viewer_layout);

        // Cleared first so that a repeat call replaces the rows rather than appending. Only this
        // list is cleared: the name, title, company and notes views outside it keep their text
        // until they are overwritten.
        fieldsLayout.removeAllViews();

        List<ContactNoteDataField> fields = contactNoteData.getFields();

        for (ContactNoteDataField field : fields) {

            // In viewing mode a field whose value is the empty string gets no row. A null value is
            // not skipped here.
            if (viewingMode && field != null) {
                boolean valueIsEmpty = field.getValue() != null && TextUtils.isEmpty(field.getValue());
                if (valueIsEmpty) {
                    continue;
                }
            }

            // Stays null for types that have no list row in the current mode: name, title, company
            // and note while viewing, and note and LinkedIn while editing.
            Integer layoutRes = null;
            CardscanFieldHelper accountInfo2 = getFieldHelper();

            if (viewingMode) {
                switch (field.getType()) {
                    case NAME:
                    case TITLE:
                    case COMPANY:
                    case NOTE:
                        break;
                    case LINKEDIN:
                        layoutRes = R.layout.cardscan_viewer_item_linkedin;
                        break;
                    default:
                        layoutRes = R.layout.cardscan_viewer_item;
                        break;
                }
            } else {
                switch (field.getType()) {
                    case NOTE:
                    case LINKEDIN:
                        break;
                    default:
                        layoutRes = R.layout.cardscan_editor_item;
                        break;
                }
            }

            View view = accountInfo2.inflateField(inflater, field, layoutRes, R.id.cardscan_viewer_label, R.id.cardscan_viewer_text);
            // Supplies the action listeners for the viewing-mode buttons: mail, call, SMS, map and
            // Twitter.
            DescriptionWatcher watcher = new DescriptionWatcher(this.getContext());

            if (viewingMode) {

                switch (field.getType()) {

                    case NAME:
                        // The header appears for a name only when it has text, while company and
                        // title below show it even when their values are empty.
                        boolean valueIsEmpty = !hasText(field.getValue());

                        if (!valueIsEmpty) {
                            showNameField();
                            ((TextView) findViewById(R.id.cardscan_viewer_name_special)).setText(field.getValue());
                        }

                        break;
                    case COMPANY:
                        showNameField();
                        ((TextView) findViewById(R.id.cardscan_viewer_company_special)).setText(field.getValue());
                        // Rechecked after both company and title, whichever comes last in the
                        // field list.
                        updateCommaVisibility();
                        break;

                    case TITLE:
                        showNameField();
                        ((TextView) findViewById(R.id.cardscan_viewer_title_special)).setText(field.getValue());
                        updateCommaVisibility();
                        break;

                    // Shown disabled in viewing mode. The watcher is still offered, but
                    // addTextWatcher returns early while the note is read-only.
                    case NOTE:
                        // This notes view is the same one the post-loop code enables or disables
                        // by mode, so this setEnabled(false) is also applied again there.
                        TextView textView = findViewById(R.id.cardscan_viewer_notes_special);
                        textView.setText(field.getValue());
                        textView.setEnabled(false);
                        addTextWatcher(textView);
                        break;

                    case EMAIL:
                        if (hasText(field.getValue())) {
                            addExtraButton(view, R.drawable.vd_email_ic, watcher.createEmailListener(field.getValue()));
                        }
                        break;

                    case MOBILE:
                    case FAX:
                    case PHONE:
                        if (hasText(field.getValue())) {
                            addExtraButton(view, R.drawable.vd_phone_ic, watcher.createCallListener(field.getValue()));
                            // Fax numbers get only a call button; mobile and phone numbers also
                            // get an SMS button.
                            if (field.getType() != ContactNoteDataField.ContactNoteDataFieldType.FAX) {
                                addExtraButton(view, R.drawable.vd_sms_ic, watcher.createSmsListener(field.getValue()));
                            }
                        }
                        break;

                    case ADDRESS:
                        if (hasText(field.getValue())) {
                            addExtraButton(view, R.drawable.vd_gps_ic, watcher.createMapListener(field.getValue()));
                        }
                        break;

                    case TWITTER:
                        if (hasText(field.getValue())) {
                            addExtraButton(view, R.drawable.vd_location_ic, watcher.createTwitterListener(field.getValue()));
                        }
                        break;

                    case LINKEDIN:
                        if (hasText(field.getValue())) {
                            String url = field.getValue();
                            // The row starts hidden, and LinkedInProfileCallback later shows it
                            // with the profile name or keeps it hidden if the lookup fails.
                            view.setVisibility(GONE);
                            cardscanManager.getSocialSearchManager().fetchProfile(url, new LinkedInProfileCallback(view));
                        }
                        break;
                }

            } else {

                switch (field.getType()) {
                    case NOTE:
                        TextView textView = findViewById(R.id.cardscan_viewer_notes_special);
                        // Detached before setText so the new text does not fire the previous
                        // watcher and watchers do not pile up across rebuilds.
                        if (noteFieldWatcher != null) {
                            textView.removeTextChangedListener(noteFieldWatcher);
                        }
                        textView.setText(field.getValue());
                        textView.setEnabled(true);
                        CardscanFieldHelper fieldHelper = getFieldHelper();
                        CardscanFieldHelper.FieldEntry noteField = null;
                        // The helper's first NOTE entry, if there is one, is tied to the new
                        // watcher; with no entry, null is passed.
                        List<CardscanFieldHelper.FieldEntry> entriesNote = fieldHelper.findEntries(ContactNoteDataField.ContactNoteDataFieldType.NOTE);
                        if (entriesNote != null && !entriesNote.isEmpty()) {
                            noteField = entriesNote.get(0);
                        }
                        noteFieldWatcher = new CardscanFieldHelper.FieldWatcher(fieldHelper, field, noteField);
                        textView.addTextChangedListener(noteFieldWatcher);
                        addTextWatcher(textView);
                        break;

                    case NAME:
                        // While editing, the name header is hidden, because the name gets an
                        // ordinary editor row in the list.
                        findViewById(R.id.cardscan_viewer_namefield_special).setVisibility(GONE);
                        break;
                }

            }

            // Every built row, of whatever type, gets the edit watcher so changes reach the
            // fragment.
            addTextWatcher(view);
            if (view != null) {
                fieldsLayout.addView(view);
            }
        }
        // After the loop the notes field's enabled and focus state follows the mode. This applies
        // even when the note has no NOTE field.
        boolean isEnabled = !viewingMode;
        TextView textWrapper = findViewById(R.id.cardscan_viewer_notes_special);
        textWrapper.setEnabled(isEnabled);
        textWrapper.setFocusable(isEnabled);
        textWrapper.setFocusableInTouchMode(isEnabled);
    }

    /**
     * A null URI leaves the stored field unchanged. A null front or back URI hides that image, but
     * a null profile URI leaves the picture as it was.
     */
    private void setImages(Uri profileUri, Uri cardUri, Uri backUri) {

        ImageView profilePicture = findViewById(R.id.cardscan_profile_picture);

        if (profileUri != null) {
            this.profileUri = profileUri;
            profilePicture.setImageURI(profileUri);
        }

        ImageView bizCard = findViewById(R.id.cardscan_bizcard_view);

        if (cardUri != null) {
            this.cardUri = cardUri;
            bizCard.setImageURI(cardUri);
            // The final height depends on the laid-out width, so sizing waits for a layout pass.
            bizCard.getViewTreeObserver().addOnGlobalLayoutListener(new CardImageSizer(bizCard, this.cardUri));
            bizCard.setOnClickListener(new CardImageClickListener());

            if (ImageLayerHelper.needsSoftwareLayer(getContext(), this.cardUri)) {
                bizCard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            bizCard.setVisibility(VISIBLE);
        } else {
            bizCard.setVisibility(GONE);
        }

        ImageView bizCardBack = findViewById(R.id.cardscan_bizcard_back_view);

        if (backUri != null) {
            this.cardBackUri = backUri;
            bizCardBack.setImageURI(backUri);
            bizCardBack.getViewTreeObserver().addOnGlobalLayoutListener(new CardImageSizer(bizCardBack, this.cardBackUri));
            bizCardBack.setOnClickListener(new CardImageClickListener());

            if (ImageLayerHelper.needsSoftwareLayer(getContext(), this.cardBackUri)) {
                bizCardBack.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            bizCardBack.setVisibility(VISIBLE);
        } else {
            bizCardBack.setVisibility(GONE);
        }
    }

    private void showNameField() {
        findViewById(R.id.cardscan_viewer_namefield_special).setVisibility(VISIBLE);
    }

    /**
     * Null when no note has been parsed.
     */
    public Intent getShareIntent() {
        if (noteData != null) {
            return new DescriptionWatcher(getContext()).buildShareIntent(noteData);
        }

        return null;
    }

    /**
     * Null both before any note is parsed and when toEnml throws FileNotFoundException; handleSave
     * treats null as an empty note.
     */
    public String getEnml() {
        if (noteData == null)
            return null;

        try {
            return cardscanManager.toEnml(noteData);
        } catch (FileNotFoundException e) {
            log.error("getENML()", e);
        }

        return null;
    }

    /**
     * Built lazily from the current noteData. setRichText with clearFieldHelper drops it so the
     * next call builds a fresh one; otherwise the same helper is reused and given the new data.
     */
    protected CardscanFieldHelper getFieldHelper() {
        if (this.fieldHelper == null) {
            this.fieldHelper = new CardscanFieldHelper(this.getContext(), this.noteData);
        }
        return this.fieldHelper;
    }

    /**
     * Reads back the keys written by saveState. The mode is set before setRichText so the rows are
     * built in the saved mode. No attachment map is passed, so setRichText sets the images from
     * the restored URIs.
     */
    public void restoreState(Bundle savedInstanceState, CardscanNoteFragment fragment) {
        String cardUri = savedInstanceState.getString("carduri");

        if (cardUri != null) {
            this.cardUri = Uri.parse(cardUri);
        }

        if (savedInstanceState.containsKey("cardbackuri")) {
            this.cardBackUri = Uri.parse(savedInstanceState.getString("cardbackuri"));
        }

        if (savedInstanceState.containsKey("profileuri")) {
            this.profileUri = Uri.parse(savedInstanceState.getString("profileuri"));
        }

        setViewingMode(savedInstanceState.getBoolean("cardscanviewing"));

        String content = savedInstanceState.getString("cardscanContent");
        setRichText(content, null, fragment);
    }

    /**
     * A missing view counts as empty.
     */
    public boolean isFieldEmpty(int id) {
        TextView textView = findViewById(id);

        if (textView == null) {
            return true;
        }

        return TextUtils.isEmpty(textView.getText());
    }

    /**
     * toEnml runs before any key is put, so when it throws, nothing at all is saved. The return
     * value is always null.
     */
    protected Parcelable saveState(Bundle stateMap) {
        try {
            stateMap.putString("cardscanContent", cardscanManager.toEnml(noteData));

            stateMap.putBoolean("cardscanviewing", viewingMode);

            if (cardUri != null) {
                stateMap.putString("carduri", cardUri.toString());
            }

            if (cardBackUri != null) {
                stateMap.putString("cardbackuri", cardBackUri.toString());
            }

            if (profileUri != null) {
                stateMap.putString("profileuri", profileUri.toString());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * For hosts other than NewNoteFragment, a changed layout makes the content container at least
     * as tall as the parent. The view must have a View parent. For example, with a parent 1200
     * tall, lastHeight -10 differs, so an update is posted; the task sets lastHeight to 1200, and
     * later layouts at 1200 post nothing.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        if (changed
                && !(containingFragment instanceof NewNoteFragment)) {
            final int parentHeight = ((View) getParent()).getHeight();
            if (lastHeight != parentHeight) {
                // Posted rather than applied during layout. The task re-checks the height, so
                // several posts for the same height set it only once.
                post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CardscanBizCardView.this) {
                            if (lastHeight == parentHeight) {
                                return;
                            }

                            lastHeight = parentHeight;
                            findViewById(R.id.biz_card_content_container).setMinimumHeight(parentHeight);
                            log.debug("onLayout(): setMinimumHeight to " + parentHeight, null);
                        }
                    }
                });
            }
        }
    }

    public void setContainingFragment(EvernoteFragment fragment) {
        containingFragment = fragment;
    }

    /**
     * Keeps the existing field helper (clearFieldHelper is false).
     */
    public void setRichText(CharSequence content, Map<String, Attachment> attachmentMap, RichTextComposer.RichTextListener listener) {
        setRichText(content, attachmentMap, listener, false);
    }

    /**
     * Only stores the flag; the rows change on the next setRichText.
     */
    public void setViewingMode(boolean viewingMode) {
        this.viewingMode = viewingMode;
    }


    public void setRichText(CharSequence content, Map<String, Attachment> attachmentMap, RichTextComposer.RichTextListener listener, boolean clearFieldHelper) {
        try {
            // Parsed with a new manager for the view's account, not with the cardscanManager
            // field.
            noteData = CardscanManagerHelper.createManager(getContext(), AccountViewUtils.getAccount(this)).parseNote(content.toString());
            if (clearFieldHelper) {
                fieldHelper = null;
            }
            // The helper gets the data and is initialized before populateFields builds rows from
            // it.
            getFieldHelper().setData(noteData);
            getFieldHelper().initialize(getContext(), noteData);
            populateFields(noteData);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onRichTextLoaded();
        }

        // With no attachment map, no note or no card hashes, the images come from the stored URIs,
        // such as ones restored from saved state.
        if (attachmentMap == null || noteData == null || noteData.getCardImageHashes().isEmpty()) {
            setImages(profileUri, cardUri, cardBackUri);
            return;
        }

        // The first card hash, in the collection's iteration order, gives the front and the
        // second, if any, gives the back; the profile image has its own hash. For example, hashes
        // [a1, b2] with profile p3 give profile p3, front a1 and back b2, while [a1] alone leaves
        // the back null and hidden.
        Iterator<String> iterator = noteData.getCardImageHashes().iterator();
        String firstImageHash = iterator.next();
        String secondImageHash = null;

        if (iterator.hasNext()) {
            secondImageHash = iterator.next();
        }

        Uri firstImageUri = resolveAttachmentUri(attachmentMap, noteData.getProfileImageHash());

        Uri secondImageUri = resolveAttachmentUri(attachmentMap, firstImageHash);
        Uri thirdImageUri = resolveAttachmentUri(attachmentMap, secondImageHash);

        setImages(firstImageUri, secondImageUri, thirdImageUri);
    }

    /**
     * Shows the LinkedIn row once the profile behind its address is found (the row stays hidden when it is not),
     * with the profile's name in it. The answer may come on another thread: the row is changed on the UI thread.
     */
    private final class LinkedInProfileCallback implements SocialSearchManager.SearchCallback {
        private final View row;

        LinkedInProfileCallback(View row) {
            this.row = row;
        }

        @Override
        public void onResult(final boolean success, @Nullable final ContactNoteData profile) {
            post(new Runnable() {
                @Override
                public void run() {
                    // A failed lookup or a null profile keeps the row hidden.
                    if (!success || profile == null) {
                        row.setVisibility(GONE);
                        return;
                    }
                    List<ContactNoteDataField> names = profile.getFields(ContactNoteDataField.ContactNoteDataFieldType.NAME);
                    TextView text = row.findViewById(R.id.cardscan_viewer_text);
                    // The row text is replaced only when the profile's first name field has text;
                    // otherwise the row is shown with whatever text it already had.
                    if (text != null && !names.isEmpty() && hasText(names.get(0).getValue())) {
                        text.setText(names.get(0).getValue());
                    }
                    row.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Once the card image is laid out, gives it the height that keeps the card's proportions at the width it
     * got (the image is read for its bounds only), then stops listening.
     */
    private final class CardImageSizer implements ViewTreeObserver.OnGlobalLayoutListener {
        private final ImageView image;
        private final Uri uri;

        CardImageSizer(ImageView image, Uri uri) {
            this.image = image;
            this.uri = uri;
        }

        @Override
        public void onGlobalLayout() {
            int width = image.getWidth();
            // A width of 0 means the image is not laid out yet; the listener stays registered and
            // tries again on the next pass.
            if (width == 0) {
                return;
            }
            // Removed before reading, so an unreadable image is not retried on every layout.
            image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled; no pixels are decoded.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return;
                }
                BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                log.error("CardImageSizer: cannot read " + uri, e);
                return;
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return;
            }
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Height = width × (image height / image width). For example, a 1000x600 image shown
            // 800 wide gets round(800 × 0.6) = 480.
            params.height = Math.round(width * (options.outHeight / (float) options.outWidth));
            image.setLayoutParams(params);
        }
    }

    /** Opens the tapped card image (front or back) in an image viewer. */
    private final class CardImageClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener type serves both images: the back view's id picks the back URI, and any
            // other id picks the front.
            Uri uri = v.getId() == R.id.cardscan_bizcard_back_view ? cardBackUri : cardUri;
            if (uri == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            // Lets the viewer read a content URI it could not otherwise open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can show the image, the tap is only logged.
                log.error("no image viewer for " + uri, e);
            }
        }
    }
}
