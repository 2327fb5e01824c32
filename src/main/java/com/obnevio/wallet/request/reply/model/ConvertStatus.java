package com.obnevio.wallet.request.reply.model;

/**
 * State of a transcription. The server's int status is converStatus, the constant's position.
 */
public enum ConvertStatus {
    COMPLETE(0),
    CONVERTING(1),
    CONVERT_FAILED(2);

    public final int converStatus;

    ConvertStatus(int converStatus) {
        this.converStatus = converStatus;
    }
}
