/*
 * Does the same work as the all-group loader, but reads the file named by
 * MaterialTypes.groupFileName and parses it into MaterialGroupData. On subscribe it opens the file
 * from the app's private storage, reads it whole and emits one parsed item. A missing file is
 * logged as a warning and any other exception as an error, and both go to onError. The finally
 * block closes both streams, only logging close failures, and then calls onComplete.
 */
package com.obnevio.material.vip.common.db

import android.content.Context
import android.util.Log
import com.obnevio.material.vip.common.bean.MaterialGroupData
import com.obnevio.utils.GsonUtils
import logging3.Timber as AppLogger
import material.MaterialType
import material.MaterialTypes
import io.reactivex.ObservableOnSubscribe as EmitterSource
import io.reactivex.ObservableEmitter as ItemEmitter
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader

/**
 * des: 加载总的分组数据
 */
class MaterialGroupLoader(val context: Context, val materialType: MaterialType): EmitterSource<MaterialGroupData> {

    override fun subscribe(it: ItemEmitter<MaterialGroupData>) {

        var fis: FileInputStream? = null
        var br: BufferedReader? = null
        try{
            val fileName = MaterialTypes.groupFileName(materialType)

            fis = context.openFileInput(fileName)
            br = BufferedReader(InputStreamReader(fis))
            val allGroupString = br.readText()
            // If Gson yields null, the !! at onNext throws NullPointerException, which the generic
            // handler sends to onError.
            val allGroupInfo = GsonUtils.fromJson<MaterialGroupData>(allGroupString, MaterialGroupData::class.java)

            it.onNext(allGroupInfo!!)

        }catch (e: FileNotFoundException){
            if (AppLogger.isLoggable(Log.WARN, null)) {
                AppLogger.log(Log.WARN, null, null, "MaterialManager_material groupInfo file not found!")
            }
            it.onError(e)
        }catch (e: Exception){
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "MaterialManager_getMaterialGroupInfo error msg:${e.message}")
            }
            it.onError(e)
        }finally {
            // Close errors are only logged, so onComplete below is still reached.
            try {
                fis?.close()
                br?.close()
            }catch (e: Exception){
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, null, "MaterialManager_close fis ro bw error:${e.message}")
                }
            }
            it.onComplete()
        }
    }

}
