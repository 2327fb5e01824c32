package com.obnevio.wallet.request.transcirption;

import com.obnevio.wallet.request.reply.model.Trade;

import java.util.List;

/**
 * One page of transcription history; pageToken asks for the next page.
 */
public class TradeListReply {
    public List<Trade> data;
    public String pageToken;
}
