/*
 * Paged list request: page token, page size, type, and an active flag defaulting to true.
 */
package com.obnevio.wallet.request.transcirption;

public class TransListRequest {
    public String pageToken;
    public int pageSize;
    public int requestType;
    public boolean active = true;
}
