package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The image processing service's binder interface (written as aidl would generate it): the app asks
 * the service, which may run in another process, to save the photo at srcPath scaled into dstPath.
 * {@link Stub#asInterface(IBinder)} returns the local object when the service runs in this process.
 */
public interface IImageProcessingService extends IInterface {
    /**
     * Saves the photo at srcPath into dstPath at the given scale; the two flags are passed through
     * to the service's saver. True when the photo was written.
     */
    boolean savePhotoNative(String srcPath, String dstPath, int scale, boolean flag1, boolean flag2) throws RemoteException;

    abstract class Stub extends Binder implements IImageProcessingService {

        private static final String DESCRIPTOR = "com.evernote.android.multishotcamera.IImageProcessingService";
        static final int TRANSACTION_savePhotoNative = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IImageProcessingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IImageProcessingService) {
                return (IImageProcessingService) local;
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
            if (code == TRANSACTION_savePhotoNative) {
                data.enforceInterface(DESCRIPTOR);
                String srcPath = data.readString();
                String dstPath = data.readString();
                int scale = data.readInt();
                boolean flag1 = data.readInt() != 0;
                boolean flag2 = data.readInt() != 0;
                boolean result = savePhotoNative(srcPath, dstPath, scale, flag1, flag2);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IImageProcessingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean savePhotoNative(String srcPath, String dstPath, int scale, boolean flag1, boolean flag2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(srcPath);
                    data.writeString(dstPath);
                    data.writeInt(scale);
                    data.writeInt(flag1 ? 1 : 0);
                    data.writeInt(flag2 ? 1 : 0);
                    remote.transact(TRANSACTION_savePhotoNative, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
