/*
 * Holds the metadata of one note resource and moves it between the forms the app uses: a database
 * row through CONVERTER and the cursor constructor, a JSON object, a copy of another instance, and
 * an Android Parcel. Each form sets only the fields it carries and leaves the rest at their
 * declared defaults, such as -1 for length and null for the hash and app data. writeToParcel and
 * the Parcel constructor must stay in step: both handle every field in the same order, with 1/0
 * presence markers before optional values. Several META_ATTR_ strings double as JSON keys and
 * column names.
 */
package com.evernote.database.type;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.evernote.android.edam.EdamEncoder;

import ink.InkSignature;

import query.Converter;

public class Resource implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public final Resource createFromParcel(Parcel parcel) {
            return new Resource(parcel);
        }

        @Override
        public final Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
    /**
     * Picks the cursor constructor's linked branch from the row's columns, so callers do not have
     * to say which table the cursor came from.
     */
    public static final Converter<Resource> CONVERTER = new Converter<Resource>() {
        @Override
        @Nullable
        public final Resource convert(@NonNull Cursor cursor) {
            // Rows from the linked notes tables carry a linked notebook guid column.
            return new Resource(cursor, cursor.getColumnIndex("linked_notebook_guid") != -1);
        }
    };
    /**
     * Key names for the resource's attributes; the JSON constructor reads some of them directly,
     * and the cursor constructor uses cached, dirty and ink_signature as column names.
     */
    public static final String META_ATTR_APP_DATA = "app_data";
    public static final String META_ATTR_CACHED = "cached";
    public static final String META_ATTR_DIRTY = "dirty";
    public static final String META_ATTR_FILE_NAME = "file_name";
    public static final String META_ATTR_GUID = "guid";
    public static final String META_ATTR_HEIGHT = "height";
    public static final String META_ATTR_INK_SIGNATURE = "ink_signature";
    public static final String META_ATTR_IS_LINKED = "is_linked";
    public static final String META_ATTR_LENGTH = "length";
    public static final String META_ATTR_MIME = "mime";
    public static final String META_ATTR_NOTE_GUID = "note_guid";
    public static final String META_ATTR_RECO_DATA_FILE = "reco_data_file";
    public static final String META_ATTR_RESOURCE_FILE = "resource_file";
    public static final String META_ATTR_RESOURCE_HASH = "resource_hash";
    public static final String META_ATTR_USN = "usn";
    public static final String META_ATTR_WIDTH = "width";
    /**
     * None of the constructors here set the camera fields, and writeToParcel does not write them,
     * so they are lost on copy or parceling.
     */
    public String mCameraMake;
    public String mCameraModel;
    public String mGuid;
    public InkSignature mInkSignature;
    /**
     * Like the camera fields, mIsAttachment is never set by these constructors and is not
     * parceled.
     */
    public boolean mIsAttachment;
    public boolean mIsLinked;
    public String mMime;
    public String mNoteGuid;
    public int mWidth = 0;
    public int mHeight = 0;
    public int mUSN = 0;
    public byte[] mResourceHash = null;
    /**
     * -1 is kept when no source supplied a length, which separates an unknown length from a real
     * 0.
     */
    public long mLength = -1;
    public String mResourceFile;
    public String mRecoDataFile;
    public boolean mbCached = false;
    public boolean mbDirty = false;
    public String mFileName = null;
    public Bundle mAppData = null;

    public Resource() {
    }

    public Resource(byte[] resourceHash, String mime) {
        this.mResourceHash = resourceHash;
        this.mMime = mime;
    }

    /**
     * Both branches read the same columns, and the linked branch also sets mIsLinked. Neither
     * reads mRecoDataFile or mAppData, so those stay at their defaults for database rows.
     */
    public Resource(Cursor cursor, boolean isLinked) {
        if (isLinked) {
            this.mIsLinked = true;
            this.mGuid = cursor.getString(cursor.getColumnIndex("guid"));
            this.mNoteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));
            this.mResourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));
            this.mMime = cursor.getString(cursor.getColumnIndex("mime"));
            this.mWidth = cursor.getInt(cursor.getColumnIndex("width"));
            this.mHeight = cursor.getInt(cursor.getColumnIndex("height"));
            this.mUSN = cursor.getInt(cursor.getColumnIndex("usn"));
            this.mResourceHash = cursor.getBlob(cursor.getColumnIndex("hash"));
            this.mLength = cursor.getLong(cursor.getColumnIndex("length"));
            // Flags are stored as integers, and any positive value counts as true; for example, 1
            // gives true and 0 gives false.
            this.mbCached = cursor.getInt(cursor.getColumnIndex(META_ATTR_CACHED)) > 0;
            this.mbDirty = cursor.getInt(cursor.getColumnIndex(META_ATTR_DIRTY)) > 0;
            this.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
            // A malformed ink_signature column is printed and skipped, leaving mInkSignature null
            // rather than failing the whole row. An empty or null column is skipped without
            // parsing.
            try {
                String inkJson = cursor.getString(cursor.getColumnIndex(META_ATTR_INK_SIGNATURE));
                if (!TextUtils.isEmpty(inkJson)) {
                    this.mInkSignature = new InkSignature(new JSONObject(inkJson));
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        this.mGuid = cursor.getString(cursor.getColumnIndex("guid"));
        this.mNoteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));
        this.mResourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));
        this.mMime = cursor.getString(cursor.getColumnIndex("mime"));
        this.mWidth = cursor.getInt(cursor.getColumnIndex("width"));
        this.mHeight = cursor.getInt(cursor.getColumnIndex("height"));
        this.mUSN = cursor.getInt(cursor.getColumnIndex("usn"));
        this.mResourceHash = cursor.getBlob(cursor.getColumnIndex("hash"));
        this.mLength = cursor.getLong(cursor.getColumnIndex("length"));
        this.mbCached = cursor.getInt(cursor.getColumnIndex(META_ATTR_CACHED)) > 0;
        this.mbDirty = cursor.getInt(cursor.getColumnIndex(META_ATTR_DIRTY)) > 0;
        this.mFileName = cursor.getString(cursor.getColumnIndex("filename"));
        try {
            String inkJson = cursor.getString(cursor.getColumnIndex(META_ATTR_INK_SIGNATURE));
            if (!TextUtils.isEmpty(inkJson)) {
                this.mInkSignature = new InkSignature(new JSONObject(inkJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only keys present in the object overwrite the field defaults, so a partial JSON object
     * yields a partly filled resource. A wrong-typed value throws JSONException to the caller.
     */
    public Resource(JSONObject json) throws JSONException {
        if (json.has("guid")) {
            this.mGuid = json.getString("guid");
        }
        if (json.has("note_guid")) {
            this.mNoteGuid = json.getString("note_guid");
        }
        if (json.has("resource_file")) {
            this.mResourceFile = json.getString("resource_file");
        }
        if (json.has("reco_data_file")) {
            this.mRecoDataFile = json.getString("reco_data_file");
        }
        if (json.has("mime")) {
            this.mMime = json.getString("mime");
        }
        if (json.has("width")) {
            this.mWidth = json.getInt("width");
        }
        if (json.has("height")) {
            this.mHeight = json.getInt("height");
        }
        if (json.has("usn")) {
            this.mUSN = json.getInt("usn");
        }
        // The hash is taken as the bytes of the JSON string in the platform default charset, not
        // decoded from hex. A 32-character hex string therefore becomes 32 bytes.
        if (json.has("resource_hash")) {
            this.mResourceHash = json.getString("resource_hash").getBytes();
        }
        if (json.has("length")) {
            // getInt fills the long field, so the JSON length is read as an int value.
            this.mLength = json.getInt("length");
        }
        if (json.has(META_ATTR_CACHED)) {
            this.mbCached = json.getBoolean(META_ATTR_CACHED);
        }
        if (json.has(META_ATTR_DIRTY)) {
            this.mbDirty = json.getBoolean(META_ATTR_DIRTY);
        }
        if (json.has("file_name")) {
            this.mFileName = json.getString("file_name");
        }
        if (json.has("is_linked")) {
            this.mIsLinked = json.getBoolean("is_linked");
        }
        if (json.has(META_ATTR_INK_SIGNATURE)) {
            this.mInkSignature = new InkSignature(json.getJSONObject(META_ATTR_INK_SIGNATURE));
        }
        // The Bundle is created only when the object has at least one key, so an empty app_data
        // object leaves mAppData null. Each value is stored as a string via getString.
        if (json.has(META_ATTR_APP_DATA)) {
            JSONObject appData = json.getJSONObject(META_ATTR_APP_DATA);
            Iterator<String> keys = appData.keys();
            if (keys.hasNext()) {
                this.mAppData = new Bundle();
                while (keys.hasNext()) {
                    String key = keys.next();
                    this.mAppData.putString(key, appData.getString(key));
                }
            }
        }
    }

    /**
     * The hash array, ink signature and app data Bundle are shared by reference with the source,
     * so changing their contents affects both instances.
     */
    public Resource(Resource resource) {
        this.mGuid = resource.mGuid;
        this.mNoteGuid = resource.mNoteGuid;
        this.mResourceFile = resource.mResourceFile;
        this.mRecoDataFile = resource.mRecoDataFile;
        this.mMime = resource.mMime;
        this.mWidth = resource.mWidth;
        this.mHeight = resource.mHeight;
        this.mUSN = resource.mUSN;
        this.mResourceHash = resource.mResourceHash;
        this.mLength = resource.mLength;
        this.mbCached = resource.mbCached;
        this.mbDirty = resource.mbDirty;
        this.mFileName = resource.mFileName;
        this.mIsLinked = resource.mIsLinked;
        this.mInkSignature = resource.mInkSignature;
        this.mAppData = resource.mAppData;
    }

    /**
     * Resets the fields to their declared defaults, then reads values in exactly the order
     * writeToParcel writes them. Reordering either method corrupts every field after the change.
     */
    protected Resource(Parcel parcel) {
        this.mWidth = 0;
        this.mHeight = 0;
        this.mUSN = 0;
        this.mResourceHash = null;
        this.mLength = -1L;
        this.mbCached = false;
        this.mbDirty = false;
        this.mFileName = null;
        this.mAppData = null;
        if (parcel.readInt() == 1) {
            this.mGuid = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.mNoteGuid = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.mResourceFile = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.mRecoDataFile = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.mMime = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            this.mFileName = parcel.readString();
        }
        // An ink signature that fails to parse is printed and left null; the string has already
        // been consumed, so later reads stay aligned.
        if (parcel.readInt() == 1) {
            try {
                this.mInkSignature = new InkSignature(new JSONObject(parcel.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Width, height, USN and length have no presence marker and are always read.
        this.mWidth = parcel.readInt();
        this.mHeight = parcel.readInt();
        this.mUSN = parcel.readInt();
        this.mLength = parcel.readLong();
        // The buffer is sized for a 16-byte hash, and readByteArray fills it from the parcel,
        // expecting the written array to have that length.
        if (parcel.readInt() == 1) {
            byte[] hash = new byte[16];
            this.mResourceHash = hash;
            parcel.readByteArray(hash);
        }
        // Booleans come back as 1/0 ints, and any positive value is true.
        this.mbCached = parcel.readInt() > 0;
        this.mbDirty = parcel.readInt() > 0;
        this.mIsLinked = parcel.readInt() > 0;
        this.mAppData = parcel.readBundle();
    }

    /**
     * 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Formats the raw mResourceHash bytes as hex through EdamEncoder.
     */
    public String getHashHex() {
        return EdamEncoder.bytesToHex(this.mResourceHash);
    }

    // Each optional value is preceded by a 1/0 marker telling whether it is present.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Null strings write only a 0 marker, and the reader then skips the readString call,
        // leaving the field null.
        String guid = this.mGuid;
        if (guid != null) {
            parcel.writeInt(1);
            parcel.writeString(guid);
        } else {
            parcel.writeInt(0);
        }
        String noteGuid = this.mNoteGuid;
        if (noteGuid != null) {
            parcel.writeInt(1);
            parcel.writeString(noteGuid);
        } else {
            parcel.writeInt(0);
        }
        String resourceFile = this.mResourceFile;
        if (resourceFile != null) {
            parcel.writeInt(1);
            parcel.writeString(resourceFile);
        } else {
            parcel.writeInt(0);
        }
        String recoDataFile = this.mRecoDataFile;
        if (recoDataFile != null) {
            parcel.writeInt(1);
            parcel.writeString(recoDataFile);
        } else {
            parcel.writeInt(0);
        }
        String mime = this.mMime;
        if (mime != null) {
            parcel.writeInt(1);
            parcel.writeString(mime);
        } else {
            parcel.writeInt(0);
        }
        String fileName = this.mFileName;
        if (fileName != null) {
            parcel.writeInt(1);
            parcel.writeString(fileName);
        } else {
            parcel.writeInt(0);
        }
        // The ink signature travels as its JSON text and is parsed back by the Parcel constructor.
        if (this.mInkSignature != null) {
            try {
                String json = this.mInkSignature.toJson().toString();
                parcel.writeInt(1);
                parcel.writeString(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            parcel.writeInt(0);
        }
        // These four primitives are written unconditionally, matching the reads after the ink
        // signature in the Parcel constructor.
        parcel.writeInt(this.mWidth);
        parcel.writeInt(this.mHeight);
        parcel.writeInt(this.mUSN);
        parcel.writeLong(this.mLength);
        // The marker lets a null hash round-trip as null instead of an empty array.
        if (this.mResourceHash != null) {
            parcel.writeInt(1);
            parcel.writeByteArray(this.mResourceHash);
        } else {
            parcel.writeInt(0);
        }
        // Written as 1/0 and read back with a greater-than-zero test.
        parcel.writeInt(this.mbCached ? 1 : 0);
        parcel.writeInt(this.mbDirty ? 1 : 0);
        parcel.writeInt(this.mIsLinked ? 1 : 0);
        // A null mAppData is written as a null bundle and comes back null from readBundle.
        parcel.writeBundle(this.mAppData);
    }
}
