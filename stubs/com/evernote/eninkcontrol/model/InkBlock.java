// Part of the stand-in for the ink control's model (com.evernote.eninkcontrol.model): one ink drawing of
// a note, its reference in the note, the uri and mime of its image and the MD5 hash of that image.
package com.evernote.eninkcontrol.model;

import android.net.Uri;

public class InkBlock {

    public final String reference;
    public final Uri uri;
    public final String mime;
    public final byte[] hash;
    public final String title;

    public InkBlock(String reference, Uri uri, String mime, byte[] hash) {
        this(reference, uri, mime, hash, null);
    }

    public InkBlock(String reference, Uri uri, String mime, byte[] hash, String title) {
        this.reference = reference;
        this.uri = uri;
        this.mime = mime;
        this.hash = hash;
        this.title = title;
    }

    public String getReference() {
        return reference;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMime() {
        return mime;
    }

    public byte[] getHash() {
        return hash;
    }

    public String getTitle() {
        return title;
    }
}
