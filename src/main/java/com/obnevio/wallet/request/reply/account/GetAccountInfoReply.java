package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.AccountInfo;

/**
 * Reply of /third/wallet/accounts/v1.
 */
public class GetAccountInfoReply {
    public AccountInfo account;
}
