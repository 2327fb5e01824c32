/*
 * Sorts user input into an email address or a share alias and reports exactly one outcome per call
 * through EmailValidationCallback. The checks run in order (invalid input, unreachable network, no
 * active account) and the first failure stops the rest. The boolean result is true only when
 * onValid was called.
 */
package com.evernote.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;

public class EmailValidator {

    /**
     * onValid receives an empty string for whichever of alias or address the input was not.
     */
    public static interface EmailValidationCallback {
        public void onValid(String shareAlias, String address);
        public void onNotLoggedIn();
        public void onRestricted();
        public void onInvalid();
    }

    // Input containing an @ sign is checked as an email address, anything else is taken as a share alias
    public static boolean validateEmail(String source, EmailValidationCallback callback) {
        String email = "";
        String shareAlias = "";
        boolean isInvalid = false;
        if (source.contains("@")){
            email = source;
            isInvalid = TextUtils.isEmpty(email) || email.length() < 6 || email.length() > 255 ||
                !java.util.regex.Pattern.matches(
                    "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+" +
                    "(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" +
                    "[A-Za-z0-9-]*[A-Za-z0-9]" +
                    "(\\.[A-Za-z0-9-]*[A-Za-z0-9])*" +
                    "\\.([A-Za-z]{2,})$",
                source);
        }else{
            shareAlias = source;
        }

        // If no email or share alias are valid, exit
        if ((email.length() == 0 && shareAlias.length() == 0) || isInvalid) {
            callback.onInvalid();
            return false;
        }

        Context context = Evernote.getAppContext();
        if (DisplayUtils.isNetworkUnreachable(context)) {
            callback.onRestricted();
            return false;
        }

        // Make sure the user is logged in
        if (!AccountUtils.accountManager().hasActiveAccount()) {
            callback.onNotLoggedIn();
            return false;
        }

        callback.onValid(shareAlias, email);

        return true;
    }
}
