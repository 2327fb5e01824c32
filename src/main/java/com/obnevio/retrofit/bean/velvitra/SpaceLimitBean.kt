package com.obnevio.retrofit.bean.velvitra

/**
 * The server's space-limit answer; the manager hands a default one on an empty space id or an error.
 * Only the common response (status, msg) is read in this version.
 */
class SpaceLimitBean : CommonResponseBean()
