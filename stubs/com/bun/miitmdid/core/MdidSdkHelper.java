// Stand-in for the MSA OAID SDK's com.bun.miitmdid.core.MdidSdkHelper. A plain device stand-in: no device here has an
// id provider, so InitSdk answers 1008612 (unsupported device) and the listener is never called.
package com.bun.miitmdid.core;

import android.content.Context;
import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static final int UNSUPPORTED_DEVICE = 1008612;

    /** Takes the app's certificate: accepted when one is given. */
    public static boolean InitCert(Context context, String certificate) {
        return certificate != null && !certificate.isEmpty();
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID,
                              IIdentifierListener listener) {
        return UNSUPPORTED_DEVICE;
    }
}
