/*
 * Kotlin callback that acts only on a true Boolean. It then starts URIBrokerActivity from the
 * owner with a VIEW intent for the parent's uri and request code 120, so the result returns to the
 * owner under that code.
 */
package com.evernote.ui.note;

import android.content.Intent;

import com.evernote.ui.helper.URIBrokerActivity;

class UriBrokerLauncher implements kotlin.jvm.functions.Function1<Object, Object> {

    final CeNoteFragment.UriParent parent;

    UriBrokerLauncher(CeNoteFragment.UriParent uriparent) {
        parent = uriparent;
    }

    @Override
    public Object invoke(Object obj) {
        if(((Boolean)obj).booleanValue())
            parent.owner.startActivityForResult(new Intent("android.intent.action.VIEW", parent.uri, parent.owner.getAppContext(), URIBrokerActivity.class), 120);
        return null;
    }
}
