/*
 * Binds through JNA to the native tqlfilter library, which parses raw pen bytes passed to Analysis
 * and reports results through the two callbacks registered here; the remaining setters tune its
 * filtering.
 */
package com.midera.tqlpencomm.ndk;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface NdkUtil extends Library {

    String JNA_LIBRARY_NAME = "tqlfilter";
    /**
     * Loaded once, when the interface is first initialized.
     */
    NdkUtil INSTANCE = Native.loadLibrary(JNA_LIBRARY_NAME, NdkUtil.class);

    void Analysis(byte[] data, boolean istargetPen);

    void InitAnalysis();

    void RegisteronReceiveDotCallBack(ReceiveDotCallBack callback);

    void RegisteronReceiveBugCallBack(ReceiveDotNDKBugCallBack callback);

    void SetOpenConcentrated(boolean openConcentrated);

    void SetOpenConcentrated(boolean openConcentrated, float radius);

    void SetOpenJitteleveling(boolean openJitteleveing);

    void SetOpenJitteleveling(boolean openJitteleveing, int x, int y);

    void SetInvalidDotDis(float disance);

    void SetSmartPenType(int SmartPenType);

    void SetSmartPenOIDType(int SmartPenOIDType);

}
