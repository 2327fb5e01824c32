/*
 * Sets a MagicGalleryActivity's injected fields from two Dagger providers, one for the build
 * channel and one for the sharing URI resolver. injectMembers asks each provider for a value and
 * writes it straight into the activity, release type first and then file sharing. The static
 * inject methods set one field each, so generated components can call them on their own.
 */
package com.evernote.android.multishotcamera.magic;

import app.build.BuildChannel;
import com.evernote.android.permission.sharing.SharingUriResolver;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class MagicGalleryActivity_MembersInjector implements MembersInjector<MagicGalleryActivity> {

    private final Provider<BuildChannel> mReleaseTypeProvider;
    private final Provider<SharingUriResolver> mFileSharingProvider;

    public MagicGalleryActivity_MembersInjector(Provider<BuildChannel> mReleaseTypeProvider, Provider<SharingUriResolver> mFileSharingProvider) {
        this.mReleaseTypeProvider = mReleaseTypeProvider;
        this.mFileSharingProvider = mFileSharingProvider;
    }

    /**
     * Static factory that does the same as the constructor, for use by generated code.
     */
    public static MembersInjector<MagicGalleryActivity> create(Provider<BuildChannel> mReleaseTypeProvider, Provider<SharingUriResolver> mFileSharingProvider) {
        return new MagicGalleryActivity_MembersInjector(mReleaseTypeProvider, mFileSharingProvider);
    }

    public static void injectMFileSharing(MagicGalleryActivity instance, SharingUriResolver mFileSharing) {
        instance.mFileSharing = mFileSharing;
    }

    public static void injectMReleaseType(MagicGalleryActivity instance, BuildChannel mReleaseType) {
        instance.mReleaseType = mReleaseType;
    }

    @Override
    public void injectMembers(MagicGalleryActivity instance) {
        // Calls get on each provider at injection time, so whether a value is shared depends on
        // how the provider is scoped.
        injectMReleaseType(instance, mReleaseTypeProvider.get());
        injectMFileSharing(instance, mFileSharingProvider.get());
    }
}
