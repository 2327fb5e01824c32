package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A card holder of the recommend feed: its id (cards of a holder can be fetched by it), its name,
 * and its cards.
 */
@Keep
public class CardGroupInfo {
    public int CardHolderId;
    public String name;
    public List<EverhubCardItem> card;
}
