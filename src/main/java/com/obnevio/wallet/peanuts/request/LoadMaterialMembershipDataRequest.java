package com.obnevio.wallet.peanuts.request;

import com.obnevio.wallet.request.reply.model.ClientType;

/**
 * The request for the display data of a membership (material or AI): the kind of client asking.
 */
public class LoadMaterialMembershipDataRequest {
    public ClientType clientType;
}
