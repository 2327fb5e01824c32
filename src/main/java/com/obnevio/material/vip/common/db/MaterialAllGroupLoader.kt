/*
 * Reads one group file from the app's private files directory and emits its parsed contents
 * through an RxJava emitter when subscribed. The file name comes from
 * MaterialTypes.allGroupFileName for the given material type. The whole text is read at once and
 * parsed by GsonUtils into MaterialAllGroupData. A missing file is logged as a warning and any
 * other exception as an error, and both go to onError. The finally block then closes the streams
 * and calls onComplete whatever the outcome.
 */
package com.obnevio.material.vip.common.db

import android.content.Context
import android.util.Log
import com.obnevio.material.vip.common.bean.MaterialAllGroupData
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
 * des: 加载所有分组数据
 */
class MaterialAllGroupLoader(val context: Context, val materialType: MaterialType): EmitterSource<MaterialAllGroupData> {

        /**
         * openFileInput and readText block until the file has been read, so this runs on whatever
         * scheduler the Observable is subscribed on.
         */
        override fun subscribe(it: ItemEmitter<MaterialAllGroupData>) {

            var fis: FileInputStream? = null
            var br: BufferedReader? = null
            try{
                val fileName = MaterialTypes.allGroupFileName(materialType)

                fis = context.openFileInput(fileName)
                br = BufferedReader(InputStreamReader(fis))
                val allGroupString = br.readText()
                val allGroupInfo = GsonUtils.fromJson<MaterialAllGroupData>(allGroupString, MaterialAllGroupData::class.java)

                // If Gson yields null, the !! throws NullPointerException, which the generic catch
                // below sends to onError.
                it.onNext(allGroupInfo!!)

            }catch (e: FileNotFoundException){
                if (AppLogger.isLoggable(Log.WARN, null)) {
                    AppLogger.log(Log.WARN, null, null, "MaterialManager_getMaterialAllGroupInfo file not found!")
                }
                it.onError(e)
            }catch (e: Exception){
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(Log.ERROR, null, null, "MaterialManager_getMaterialAllGroupInfo error msg:${e.message}")
                }
                it.onError(e)
            }finally {
                try {
                    fis?.close()
                    br?.close()
                }catch (e: Exception){
                    if (AppLogger.isLoggable(Log.ERROR, null)) {
                        AppLogger.log(Log.ERROR, null, null, "MaterialManager_getMaterialAllGroupInfo close fis ro bw error:${e.message}")
                    }
                }
                it.onComplete()
            }
        }

}
