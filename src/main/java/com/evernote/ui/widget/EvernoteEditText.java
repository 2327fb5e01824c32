package com.evernote.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that reports the back key while the keyboard is up, pastes, and autofill, and that
 * can take new text without waking its text watchers.
 */
public class EvernoteEditText extends AppCompatEditText {

    /** Told when back is pressed while this field has the keyboard. */
    public interface BackListeningInterface {
        void onBackPressed();
    }

    /** Told after text was pasted into the field. */
    public interface ClipboardListener {
        void onTextPasted(EvernoteEditText editText);
    }

    /** The listener a rich text block passes on to its text field. */
    public interface EditTextListener {
    }

    private BackListeningInterface backListener;
    private ClipboardListener clipboardListener;
    private EmailAutofillCallback autofillListener;
    private final List<TextWatcher> textWatchers = new ArrayList<>();

    public EvernoteEditText(Context context) {
        super(context);
    }

    public EvernoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListeningInterface(BackListeningInterface listener) {
        backListener = listener;
    }

    public void setClipboardListener(ClipboardListener listener) {
        clipboardListener = listener;
    }

    public void setOnAutofillListener(EmailAutofillCallback listener) {
        autofillListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        if (clipboardListener != null && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
            clipboardListener.onTextPasted(this);
        }
        return handled;
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SparseArray<AutofillValue> values = new SparseArray<>(1);
            values.put(getId(), value);
            autofillListener.onAutofill(values);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // The superclass constructor may add watchers before the list exists.
        if (textWatchers != null) {
            textWatchers.add(watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (textWatchers != null) {
            textWatchers.remove(watcher);
        }
    }

    /** Sets the text while the text watchers added to this field are off, so none of them hears it. */
    public void setTextWithoutTriggeringTextChangedListeners(CharSequence text) {
        List<TextWatcher> watchers = new ArrayList<>(textWatchers);
        for (TextWatcher w : watchers) {
            super.removeTextChangedListener(w);
        }
        try {
            setText(text);
        } finally {
            for (TextWatcher w : watchers) {
                super.addTextChangedListener(w);
            }
        }
    }
}
