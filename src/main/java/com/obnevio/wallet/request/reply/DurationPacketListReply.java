package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.util.List;

/**
 * Reply with the transcription time packets on sale.
 */
public class DurationPacketListReply {
    public List<DurationPacket> data;
}
