package com.obnevio.wallet.request.reply;

/**
 * Reply of /third/voice/api/voice/getAvailableTime: data is the remaining transcription time in
 * seconds.
 */
public class GetAvailableTimeReply {
    public int data;
}
