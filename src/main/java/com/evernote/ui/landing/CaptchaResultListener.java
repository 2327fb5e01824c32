package com.evernote.ui.landing;

import android.content.Intent;

/**
 * Takes the result of a captcha request. Returns true when it handled the result.
 */
public interface CaptchaResultListener {

    boolean handleCaptchaResult(Intent intent);
}
