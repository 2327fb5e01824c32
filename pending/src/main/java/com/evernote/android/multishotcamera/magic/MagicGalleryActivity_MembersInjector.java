package com.evernote.android.multishotcamera.magic;

import app.build.BuildChannel;
import com.evernote.android.permission.sharing.SharingUriResolver;
import mr.b_2;
import ss.a_2;

/**
 * Fills MagicGalleryActivity's release type and file sharing fields from the two objects passed to
 * the constructor.
 */
public final class MagicGalleryActivity_MembersInjector implements b_2<MagicGalleryActivity> {

    private final a_2<BuildChannel> mReleaseTypeProvider;
    private final a_2<SharingUriResolver> mFileSharingProvider;

    public MagicGalleryActivity_MembersInjector(a_2<BuildChannel> mReleaseTypeProvider, a_2<SharingUriResolver> mFileSharingProvider) {
        this.mReleaseTypeProvider = mReleaseTypeProvider;
        this.mFileSharingProvider = mFileSharingProvider;
    }

    public static b_2<MagicGalleryActivity> create(a_2<BuildChannel> mReleaseTypeProvider, a_2<SharingUriResolver> mFileSharingProvider) {
        return new MagicGalleryActivity_MembersInjector(mReleaseTypeProvider, mFileSharingProvider);
    }

    /**
     * Writes the field directly, so the field must not be private in MagicGalleryActivity.
     */
    public static void injectMFileSharing(MagicGalleryActivity instance, SharingUriResolver mFileSharing) {
        instance.mFileSharing = mFileSharing;
    }

    public static void injectMReleaseType(MagicGalleryActivity instance, BuildChannel mReleaseType) {
        instance.mReleaseType = mReleaseType;
    }

    @Override
    public void injectMembers(MagicGalleryActivity instance) {
        // Calls get() on each holder for every injection, setting the release type before file
        // sharing.
        injectMReleaseType(instance, mReleaseTypeProvider.get());
        injectMFileSharing(instance, mFileSharingProvider.get());
    }
}
