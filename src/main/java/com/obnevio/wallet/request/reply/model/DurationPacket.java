package com.obnevio.wallet.request.reply.model;

/**
 * A transcription time packet on sale: duration in seconds, prices in cents, and whether it is
 * selected first.
 */
public class DurationPacket {
    public String productCode;
    public String name;
    public long duration;
    public int price;
    public int discountPrice;
    public boolean selected;
}
