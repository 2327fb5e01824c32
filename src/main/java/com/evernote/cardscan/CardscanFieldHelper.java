package com.evernote.cardscan;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Binds the fields of a scanned card (ContactNoteData) to the rows of the card view: it inflates a row per
 * field, fills in its label and value, keeps which row shows which field, and writes what the user types in a
 * row back into its field, so the card's ENML (CardscanManager.toEnml) holds the edits.
 */
public class CardscanFieldHelper {

    /** A field of the card and the row that shows it (null for fields shown outside a row). */
    public static final class FieldEntry {
        private final ContactNoteDataField field;
        @Nullable
        private final View view;

        FieldEntry(ContactNoteDataField field, @Nullable View view) {
            this.field = field;
            this.view = view;
        }

        public ContactNoteDataField getField() {
            return field;
        }

        @Nullable
        public View getView() {
            return view;
        }
    }

    /** Writes the text typed into a row back into the row's field (and into the entry's field, when another). */
    public static final class FieldWatcher implements TextWatcher {
        private final CardscanFieldHelper helper;
        private final ContactNoteDataField field;
        @Nullable
        private final FieldEntry entry;

        public FieldWatcher(CardscanFieldHelper helper, ContactNoteDataField field, @Nullable FieldEntry entry) {
            this.helper = helper;
            this.field = field;
            this.entry = entry;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String value = editable.toString();
            field.setValue(value);
            if (entry != null && entry.getField() != field) {
                entry.getField().setValue(value);
            }
            helper.edited = true;
        }
    }

    private ContactNoteData data;
    private final List<FieldEntry> entries = new ArrayList<>();
    private boolean edited;

    public CardscanFieldHelper(Context context, @Nullable ContactNoteData data) {
        initialize(context, data);
    }

    public void setData(@Nullable ContactNoteData data) {
        if (this.data != data) {
            entries.clear();
            edited = false;
        }
        this.data = data;
    }

    /** Starts over from the card's fields: one entry per field, no row yet. */
    public void initialize(Context context, @Nullable ContactNoteData data) {
        setData(data);
        entries.clear();
        if (data != null) {
            for (ContactNoteDataField field : data.getFields()) {
                if (field != null) {
                    entries.add(new FieldEntry(field, null));
                }
            }
        }
    }

    @Nullable
    public ContactNoteData getData() {
        return data;
    }

    /** Whether the user changed a field since the card was set. */
    public boolean isEdited() {
        return edited;
    }

    /**
     * The row of the field, inflated from layoutRes with its label and value filled in; null when the field has
     * no row (layoutRes null). The field's entry then names the row.
     */
    @Nullable
    public View inflateField(LayoutInflater inflater, ContactNoteDataField field, @Nullable Integer layoutRes,
                             int labelId, int textId) {
        if (layoutRes == null || field == null) {
            return null;
        }
        View row = inflater.inflate(layoutRes, null);
        TextView label = row.findViewById(labelId);
        if (label != null) {
            label.setText(labelOf(field));
        }
        TextView text = row.findViewById(textId);
        if (text != null) {
            text.setText(field.getValue());
        }
        FieldEntry entry = new FieldEntry(field, row);
        replaceEntry(entry);
        if (text != null) {
            text.addTextChangedListener(new FieldWatcher(this, field, entry));
        }
        return row;
    }

    private void replaceEntry(FieldEntry entry) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getField() == entry.getField()) {
                entries.set(i, entry);
                return;
            }
        }
        entries.add(entry);
    }

    /** The entries of the fields of that kind, in the card's order. */
    public List<FieldEntry> findEntries(ContactNoteDataField.ContactNoteDataFieldType type) {
        List<FieldEntry> found = new ArrayList<>();
        for (FieldEntry entry : entries) {
            if (entry.getField().getType() == type) {
                found.add(entry);
            }
        }
        return found;
    }

    /** The field's own label (as scanned, e.g. "Work"), else the name of its kind ("Email"). */
    static String labelOf(ContactNoteDataField field) {
        if (!TextUtils.isEmpty(field.getLabel())) {
            return field.getLabel();
        }
        String name = field.getType().name().toLowerCase(Locale.US);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
