package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

/**
 * Reply of /third/wallet/accounts/v1/rsa/key.
 */
public class GetRsaPrivateKeyReply {
    public RsaPrivateKey rsakey;
}
