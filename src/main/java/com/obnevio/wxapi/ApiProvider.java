/*
 * Single-method interface for whatever can supply a WeChatSession.
 */
package com.obnevio.wxapi;

public interface ApiProvider {
    WeChatSession getProvider();
}
