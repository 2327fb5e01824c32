package com.evernote.messaging;

import android.os.Bundle;

import com.obnevio.R;

/**
 * The message thread screen shown as a sheet that slides up from the bottom and back down when it
 * closes. Its chat fragment tells the parent fragment when the "to" field shows or hides.
 */
public class SlideUpMessageThreadActivity extends MessageThreadActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
    }
}
