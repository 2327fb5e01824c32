/*
 * Host contract exposing an Account2 and a dialog-showing method that takes an int.
 */
package com.evernote.sharing.qzone;

import com.evernote.client.Account2;

public interface QzoneDialogHost {
    Account2 getAccount();

    void betterShowDialog(int i);
}
