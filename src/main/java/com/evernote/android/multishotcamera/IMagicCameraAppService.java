package com.evernote.android.multishotcamera;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The camera's binder interface to the app (written as aidl would generate it): the camera screens
 * ask the app's {@link MagicCameraAppService} for the account's settings and send it their
 * tracking events. The service may run in another process; {@link Stub#asInterface(IBinder)}
 * returns the local object when it does not.
 */
public interface IMagicCameraAppService extends IInterface {
    int getServiceLevelValue() throws RemoteException;
    boolean isLinkedInTrialActive() throws RemoteException;
    boolean isLinkedInSignedIn() throws RemoteException;
    Bundle getSmartTagNames() throws RemoteException;
    boolean isSaveToGalleryEnabled() throws RemoteException;
    long getMaxNoteSize() throws RemoteException;
    boolean isAutoCaptureEnabled() throws RemoteException;
    int getPreferredResultTypeValue() throws RemoteException;
    void setPreferredResultType(int resultTypeValue) throws RemoteException;
    boolean isPdfCreationAllowed() throws RemoteException;
    boolean hideLinkedIn() throws RemoteException;
    boolean showIncentive() throws RemoteException;
    void pinLockOnStart(String activityName) throws RemoteException;
    void pinLockOnStop(String activityName) throws RemoteException;
    Intent createAlbumIntent() throws RemoteException;
    Intent createScannerPromotionIntent() throws RemoteException;
    List<String> getAlbumResultPaths(Intent intent) throws RemoteException;
    boolean underChannelReview() throws RemoteException;
    void trackEvent(String category, String action, String label, long value) throws RemoteException;
    void trackPageView(String page) throws RemoteException;
    void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException;

    abstract class Stub extends Binder implements IMagicCameraAppService {

        private static final String DESCRIPTOR = "com.evernote.android.multishotcamera.IMagicCameraAppService";
        static final int TRANSACTION_getServiceLevelValue = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isLinkedInTrialActive = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isLinkedInSignedIn = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSmartTagNames = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isSaveToGalleryEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getMaxNoteSize = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isAutoCaptureEnabled = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getPreferredResultTypeValue = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setPreferredResultType = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isPdfCreationAllowed = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_hideLinkedIn = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_showIncentive = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_pinLockOnStart = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_pinLockOnStop = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_createAlbumIntent = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_createScannerPromotionIntent = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getAlbumResultPaths = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_underChannelReview = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_trackEvent = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_trackPageView = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_trackDataWarehouseEvent = IBinder.FIRST_CALL_TRANSACTION + 20;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMagicCameraAppService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMagicCameraAppService) {
                return (IMagicCameraAppService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getServiceLevelValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getServiceLevelValue();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isLinkedInTrialActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLinkedInTrialActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLinkedInSignedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLinkedInSignedIn();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSmartTagNames: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = getSmartTagNames();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_isSaveToGalleryEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSaveToGalleryEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getMaxNoteSize: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getMaxNoteSize();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_isAutoCaptureEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isAutoCaptureEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPreferredResultTypeValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPreferredResultTypeValue();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setPreferredResultType: {
                    data.enforceInterface(DESCRIPTOR);
                    int resultTypeValue = data.readInt();
                    setPreferredResultType(resultTypeValue);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPdfCreationAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPdfCreationAllowed();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hideLinkedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hideLinkedIn();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_showIncentive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = showIncentive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_pinLockOnStart: {
                    data.enforceInterface(DESCRIPTOR);
                    String activityName = data.readString();
                    pinLockOnStart(activityName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pinLockOnStop: {
                    data.enforceInterface(DESCRIPTOR);
                    String activityName = data.readString();
                    pinLockOnStop(activityName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createAlbumIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent result = createAlbumIntent();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_createScannerPromotionIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent result = createScannerPromotionIntent();
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_getAlbumResultPaths: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    List<String> result = getAlbumResultPaths(intent);
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_underChannelReview: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = underChannelReview();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_trackEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String category = data.readString();
                    String action = data.readString();
                    String label = data.readString();
                    long value = data.readLong();
                    trackEvent(category, action, label, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackPageView: {
                    data.enforceInterface(DESCRIPTOR);
                    String page = data.readString();
                    trackPageView(page);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackDataWarehouseEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String category = data.readString();
                    String action = data.readString();
                    String label = data.readString();
                    trackDataWarehouseEvent(category, action, label);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IMagicCameraAppService {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getServiceLevelValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getServiceLevelValue, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLinkedInTrialActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isLinkedInTrialActive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLinkedInSignedIn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isLinkedInSignedIn, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSmartTagNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSmartTagNames, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSaveToGalleryEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isSaveToGalleryEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getMaxNoteSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMaxNoteSize, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAutoCaptureEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isAutoCaptureEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPreferredResultTypeValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPreferredResultTypeValue, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPreferredResultType(int resultTypeValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultTypeValue);
                    mRemote.transact(TRANSACTION_setPreferredResultType, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPdfCreationAllowed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isPdfCreationAllowed, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hideLinkedIn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hideLinkedIn, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean showIncentive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_showIncentive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStart(String activityName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(activityName);
                    mRemote.transact(TRANSACTION_pinLockOnStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStop(String activityName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(activityName);
                    mRemote.transact(TRANSACTION_pinLockOnStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Intent createAlbumIntent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_createAlbumIntent, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Intent createScannerPromotionIntent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_createScannerPromotionIntent, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getAlbumResultPaths(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) { data.writeInt(1); intent.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(TRANSACTION_getAlbumResultPaths, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean underChannelReview() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_underChannelReview, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackEvent(String category, String action, String label, long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    data.writeLong(value);
                    mRemote.transact(TRANSACTION_trackEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackPageView(String page) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(page);
                    mRemote.transact(TRANSACTION_trackPageView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    mRemote.transact(TRANSACTION_trackDataWarehouseEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
