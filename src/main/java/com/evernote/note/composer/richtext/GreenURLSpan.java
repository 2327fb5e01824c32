/*
 * A link span whose text keeps URLSpan's drawing but is colored with the v6_green resource.
 */
package com.evernote.note.composer.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.evernote.Evernote;
import com.obnevio.R;

public class GreenURLSpan extends URLSpan {

    public GreenURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first so the green set afterwards overrides the default link color while the
        // rest of URLSpan's styling stays.
        super.updateDrawState(ds);
        ds.setColor(Evernote.getAppContext().getResources().getColor(R.color.v6_green));
    }
}
