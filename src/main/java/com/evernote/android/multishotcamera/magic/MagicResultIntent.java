/*
 * Carries a camera session's outcome in a Bundle: a success flag, the image results, an optional
 * PDF path and album, OCR and business-card flags. Code in this package builds it with create()
 * and the chainable setters, then createIntent() turns it into result extras. The receiver calls
 * wrap(), which accepts a null intent or missing extras and then returns defaults from every
 * getter.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;

public final class MagicResultIntent implements Parcelable {

    public static final String SUCCESS = "SUCCESS";
    public static final String MAGIC_IMAGE_RESULTS = "MAGIC_IMAGE_RESULTS";
    public static final String PDF_FILE_PATH = "PDF_FILE_PATH";
    public static final String OPEN_ALBUM = "OPEN_ALBUM";
    public static final String OPEN_OCR = "OPEN_OCR";
    public static final String BUSINESS_CARD = "BUSINESS_CARD";

    public static final Parcelable.Creator<MagicResultIntent> CREATOR = new Parcelable.Creator<MagicResultIntent>() {
        @Override
        public MagicResultIntent createFromParcel(Parcel in) {
            return new MagicResultIntent(in.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicResultIntent[] newArray(int size) {
            return new MagicResultIntent[size];
        }
    };

    static MagicResultIntent create(boolean success, @Nullable ArrayList<MagicImageResult> results) {
        // A new bundle per call, so results created separately never share state.
        Bundle bundle = new Bundle();

        bundle.putBoolean(SUCCESS, success);
        // Null results leave the key absent, and getImageResults then returns null rather than an
        // empty list.
        if (results != null) {
            bundle.putParcelableArrayList(MAGIC_IMAGE_RESULTS, results);
        }

        return new MagicResultIntent(bundle);
    }

    public static MagicResultIntent wrap(@Nullable Intent intent) {
        // Unlike MagicIntent.wrap, a null intent is accepted here and yields an empty result whose
        // isSuccess is false.
        return new MagicResultIntent(intent == null ? null : intent.getExtras());
    }

    private final Bundle mBundle;

    Intent createIntent() {
        return new Intent().putExtras(mBundle);
    }

    public boolean isSuccess() {
        return mBundle.getBoolean(SUCCESS, false);
    }

    public ArrayList<MagicImageResult> getImageResults() {
        return mBundle.getParcelableArrayList(MAGIC_IMAGE_RESULTS);
    }

    @Nullable
    public String getPdfFilePath() {
        return mBundle.getString(PDF_FILE_PATH);
    }

    MagicResultIntent setPdfFilePath(@Nullable String pdfFilePath) {
        // Null or "" removes the key, so getPdfFilePath never returns an empty string set here.
        if (!TextUtils.isEmpty(pdfFilePath)) {
            mBundle.putString(PDF_FILE_PATH, pdfFilePath);
        } else {
            mBundle.remove(PDF_FILE_PATH);
        }
        return this;
    }

    public boolean isOpenAlbum() {
        return mBundle.getBoolean(OPEN_ALBUM, false);
    }

    MagicResultIntent setOpenAlbum(boolean openAlbum) {
        mBundle.putBoolean(OPEN_ALBUM, openAlbum);
        return this;
    }

    public boolean isOpenOCR() {
        // Defaults to true, so a result whose OCR flag was never set reads as requesting OCR; the
        // other flags default to false.
        return mBundle.getBoolean(OPEN_OCR, true);
    }

    MagicResultIntent setOpenOCR(boolean openOCR) {
        mBundle.putBoolean(OPEN_OCR, openOCR);
        return this;
    }

    public boolean isBusinessCard() {
        return mBundle.getBoolean(BUSINESS_CARD, false);
    }

    MagicResultIntent setBusinessCard(boolean BusinessCard) {
        mBundle.putBoolean(BUSINESS_CARD, BusinessCard);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }

    private MagicResultIntent(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }
}
