package com.evernote.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnevio.R;

/**
 * A search field with a clear button, used in the search action mode, list headers and the space
 * page. Callers set it up in two steps (setUpLayout, then setUpEditText) and then take the field.
 */
public class EditTextContainerView extends LinearLayout {

    private EditText editText;
    private View clearButton;

    public EditTextContainerView(Context context) {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the field and the clear button into the container (once). */
    public void setUpLayout() {
        if (editText != null) {
            return;
        }
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.edit_text_container_content, this, true);
        editText = findViewById(R.id.container_edit_text);
        clearButton = findViewById(R.id.container_clear_button);
    }

    /** The clear button empties the field and shows only while the field has text. */
    public void setUpEditText() {
        setUpLayout();
        clearButton.setOnClickListener(v -> reset());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    private void updateClearButton() {
        clearButton.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setText(CharSequence text) {
        setUpLayout();
        editText.setText(text);
    }

    /** Empties the field. */
    public void reset() {
        if (editText != null) {
            editText.setText("");
        }
    }
}
