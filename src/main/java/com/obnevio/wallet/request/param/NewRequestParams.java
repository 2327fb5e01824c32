/*
 * Request body with two preset integer fields, kept from shrinking by @Keep.
 */
package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

@Keep
public class NewRequestParams {
    int requestType = 1;
    int applyPlatform = 2;
}
