package com.obnevio.everscan.tcp

/**
 * 封装 通过TCP传输的请求
 *
 */
interface TransferRequest
