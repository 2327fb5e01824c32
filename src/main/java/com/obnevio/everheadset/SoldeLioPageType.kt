/*
 * Pairs a string type with companion string constants for the type values. Nothing in the class
 * checks that type is one of those constants.
 */
package com.obnevio.everheadset

import androidx.annotation.Keep

@Keep
class SoldeLioPageType(val type: String) {

    companion object {
        const val REAL_TIME_FILE_NAME = "real_time_file_name"
        const val EVER_PODS_CONNECT_FAIL = "ever_pods_connect_fail"
        const val EVER_PODS_SCANNING = "ever_pods_scanning"
        const val EVER_PODS_SCAN_FAILED = "ever_pods_scan_failed"
        const val EVER_PODS_AUDIO_LIST = "ever_pods_audio_list"
        const val EVER_PODS_AUDIO_DETAIL = "ever_pods_audio_detail"
        const val EVER_PODS_AUDIO_TRANSLATE = "ever_pods_audio_translate"
    }

}
