package com.obnevio.wallet.request.reply.model;

/**
 * Wallet RSA key: publicKey is Base64 X.509 bytes, expireTime a time in milliseconds.
 */
public class RsaPrivateKey {
    public String publicKey;
    public long expireTime;
}
