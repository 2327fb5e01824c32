/*
 * Response carrying a QR code url, empty until set.
 */
package com.obnevio.retrofit.bean.velvitra

class GenerateQrCodeBean: CommonResponseBean() {
    var url: String = ""
}
