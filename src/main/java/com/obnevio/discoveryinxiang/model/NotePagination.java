package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * The paging cursor of the hub's list requests and answers ("pagination"): the page size asked for,
 * and the break the server returns to fetch the next page from (empty when there is no more).
 */
@Keep
public class NotePagination {
    public String pageBreak;
    public int pageSize;
}
