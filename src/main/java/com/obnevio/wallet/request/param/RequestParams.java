package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

/**
 * Body of the transcription time requests made from the app (requestType 1, as NewRequestParams).
 */
@Keep
public class RequestParams {
    int requestType = 1;
}
