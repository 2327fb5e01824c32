package com.obnevio.wallet.request.transcirption;

import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.util.List;

/**
 * One page of bought transcription time packets; pageToken asks for the next page.
 */
public class PurchasedDurationPacketListReply {
    public List<DurationPacket> data;
    public String pageToken;
}
