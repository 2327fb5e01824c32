package com.midera.tqlpencomm.ndk;

import com.sun.jna.Callback;

/**
 * The native dot filter's error callback, registered through NdkUtil.RegisteronReceiveBugCallBack.
 */
public interface ReceiveDotNDKBugCallBack extends Callback {
}
