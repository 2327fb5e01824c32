package com.obnevio.wallet.request.reply.model;

/**
 * Who asks for transcription lists; requests send ordinal(). YX_CLIENT is 1, the requestType
 * that NewRequestParams sends.
 */
public enum RequestType {
    UNDEFINED,
    YX_CLIENT
}
