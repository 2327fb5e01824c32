package com.evernote.cardscan;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fields of the scanned card, one editable row each (the kind above its value). Focusing a field read off
 * the card frames it in the card image; {@link #saveChanges()} writes the edits back into the activity's contact.
 */
public class MagicCardscanEditFragment extends Fragment {

    private LinearLayout mRows;
    private final List<ContactNoteDataField> mShownFields = new ArrayList<>();
    private final List<EditText> mEditors = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        mRows.setPadding(padding, padding, padding, padding);
        scrollView.addView(mRows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onDestroyView() {
        saveChanges();
        mEditors.clear();
        mShownFields.clear();
        mRows = null;
        super.onDestroyView();
    }

    @Nullable
    private MagicCardscanActivity getCardscanActivity() {
        return (MagicCardscanActivity) getActivity();
    }

    /** Shows the fields of the activity's contact again (after a scan or search changed it). */
    public void refresh() {
        MagicCardscanActivity activity = getCardscanActivity();
        if (mRows == null || activity == null) {
            return;
        }
        mRows.removeAllViews();
        mEditors.clear();
        mShownFields.clear();
        ContactNoteData data = activity.getContactNoteData();
        if (data == null) {
            return;
        }
        Context context = mRows.getContext();
        for (final ContactNoteDataField field : data.getFields()) {
            TextView label = new TextView(context);
            label.setText(field.getLabel() != null ? field.getLabel() : typeName(field.getType()));
            mRows.addView(label);

            EditText editor = new EditText(context);
            editor.setText(field.getValue());
            editor.setInputType(inputType(field.getType()));
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    MagicCardscanActivity current = getCardscanActivity();
                    if (current != null) {
                        current.highlightField(hasFocus && field instanceof ContactNoteDataCardScanField
                                ? (ContactNoteDataCardScanField) field : null);
                    }
                }
            });
            mRows.addView(editor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mShownFields.add(field);
            mEditors.add(editor);
        }
    }

    /** Writes the values typed into the rows into the contact's fields. */
    public void saveChanges() {
        for (int i = 0; i < mEditors.size(); i++) {
            String value = mEditors.get(i).getText().toString().trim();
            mShownFields.get(i).setValue(value.isEmpty() ? null : value);
        }
    }

    private static String typeName(ContactNoteDataField.ContactNoteDataFieldType type) {
        String name = type.name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static int inputType(ContactNoteDataField.ContactNoteDataFieldType type) {
        switch (type) {
            case EMAIL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case PHONE:
            case MOBILE:
            case FAX:
                return InputType.TYPE_CLASS_PHONE;
            case URL:
            case LINKEDIN:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case ADDRESS:
            case NOTE:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            default:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }
    }
}
