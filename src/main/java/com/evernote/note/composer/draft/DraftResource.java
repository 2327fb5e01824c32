package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.database.type.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A resource of a note being edited: its metadata and the uri its data is read from. A uri of
 * the notes provider carries the user (user/&lt;id&gt;/...), which tells the account the resource
 * belongs to.
 */
public class DraftResource extends Resource {

    public static final Parcelable.Creator<DraftResource> CREATOR = new Parcelable.Creator<DraftResource>() {
        @Override
        public DraftResource createFromParcel(Parcel parcel) {
            return new DraftResource(parcel);
        }

        @Override
        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };

    public Uri uri;

    /** Reads what writeToParcel wrote: the resource, then the uri. */
    protected DraftResource(Parcel parcel) {
        super(parcel);
        this.uri = parcel.readParcelable(Uri.class.getClassLoader());
    }

    public DraftResource(DraftResource resource) {
        super(resource);
        this.uri = resource.uri;
    }

    public DraftResource(Uri uri, byte[] resourceHash, String mime) {
        super(resourceHash, mime);
        this.uri = uri;
    }

    public DraftResource(Uri uri, byte[] resourceHash, String mime, long length) {
        this(uri, resourceHash, mime);
        this.mLength = length;
    }

    /** A row of the resources tables; the uri is left for the caller to build. */
    public DraftResource(Cursor cursor, boolean isLinked) {
        super(cursor, isLinked);
    }

    /** The resource's JSON form, with its uri under "uri". */
    public DraftResource(JSONObject json) throws JSONException {
        super(json);
        if (json.has("uri")) {
            this.uri = Uri.parse(json.getString("uri"));
        }
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(uri, flags);
    }
}
