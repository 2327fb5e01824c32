/*
 * Gson-mapped cover list reply pairing the common status with an ArrayList of CoverListInfo groups
 * from coverInfoList.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class CoverListResponse(

        @SerializedName("commonResponse")
        val commonResponse: CommonResponse,
        @SerializedName("coverInfoList")
        val coverInfoList: ArrayList<CoverListInfo>

)
