/*
 * Writes memory figures to the app log at INFO level, each prefixed with "memory_tag_".
 * dumpMemoryInfo reports device-wide totals from ActivityManager plus the heap limits of the app
 * and runtime. dumpProcessMemoryInfo breaks this process's footprint into categories and sums
 * them. Both wrap their work in runCatching, so failures are logged at ERROR rather than thrown.
 */
package com.obnevio.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.os.Process
import android.util.Log
import androidx.annotation.RequiresApi
import logging3.Timber as AppLog

object MemoryDumper {
   @JvmStatic
   fun dumpMemoryInfo(context: Context) {
      runCatching {
         val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
         val systemMemory = ActivityManager.MemoryInfo()

         activityManager.memoryClass
         activityManager.largeMemoryClass
         activityManager.getMemoryInfo(systemMemory)
         // Byte counts are divided by 1024 twice to give whole megabytes; for example, 4294967296
         // bytes total prints as 4096m.
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm system total mem:${systemMemory.totalMem /1024/1024}" + "m")
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm system available mem:${systemMemory.availMem /1024/1024}" + "m")
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm system low memory:${systemMemory.lowMemory}")
         // memoryClass and largeMemoryClass are already in megabytes, so they are printed without
         // conversion.
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm app memory]:${activityManager.memoryClass}")
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm app large memory]:${activityManager.largeMemoryClass}")
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm app large memory]:${activityManager.largeMemoryClass}")
         // maxMemory is the ceiling the runtime heap can grow to, while freeMemory is only the
         // unused part of the current heap; both are shown in megabytes.
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm runtime app max memory]:${Runtime.getRuntime().maxMemory() / 1024 / 1024}")
         if(AppLog.isLoggable(Log.INFO, null)) AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump dvm runtime app free memory]:${Runtime.getRuntime().freeMemory() / 1024 / 1024}")
      }.onFailure {
         if(AppLog.isLoggable(Log.ERROR, null)) AppLog.log(Log.ERROR, null, it, "memory_tag_" +"dump dvm memory error:${it.message}")
      }
   }

   @JvmStatic
   @RequiresApi(Build.VERSION_CODES.M)
   fun dumpProcessMemoryInfo(context: Context) {
      runCatching {
         val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
         // Only this process's pid is passed, so only the first array entry is read.
         val pidMemoryInfo: Array<Debug.MemoryInfo> = activityManager
            .getProcessMemoryInfo(intArrayOf(Process.myPid()))
         if(pidMemoryInfo.isNotEmpty()){
            val memInfo: Debug.MemoryInfo = pidMemoryInfo[0]
            // Stats come back as strings of kilobytes, and toInt then /1024 yields whole
            // megabytes: "51200" becomes 50 and "1023" becomes 0. A non-numeric value makes toInt
            // throw, which onFailure below logs.
            val dalvikHeapMem =  memInfo.getMemoryStat("summary.java-heap").toInt() / 1024
            val nativeHeapMem =  memInfo.getMemoryStat("summary.native-heap").toInt() / 1024
            val codeMem =  memInfo.getMemoryStat("summary.code").toInt() / 1024

            val stackMem =  memInfo.getMemoryStat("summary.stack").toInt() / 1024
            val graphicMem =  memInfo.getMemoryStat("summary.graphics").toInt() / 1024
            val otherMem =  memInfo.getMemoryStat("summary.private-other").toInt() / 1024
            val systemMem =  memInfo.getMemoryStat("summary.system").toInt() / 1024

            if(AppLog.isLoggable(Log.INFO, null)){
               AppLog.log(Log.INFO, null, null, "memory_tag_" +
                  "dump java mem:$dalvikHeapMem m" +
                  " native mem:$nativeHeapMem m" +
                  " code mem:$codeMem m" +
                  " stack mem:$stackMem m" +
                  " graphics mem:$graphicMem m" +
                  " private_other mem:$otherMem m" +
                  " system mem:$systemMem m")
            }

            // Each part was truncated before summing, so the total can fall short of the exact
            // figure; for example, seven parts of 1023 KB sum to 0 m.
            val totalPast = dalvikHeapMem + nativeHeapMem + graphicMem + stackMem + codeMem+ otherMem + systemMem
            if(AppLog.isLoggable(Log.INFO, null)){
               AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump total mem:$totalPast m")
            }

         }else{
            if(AppLog.isLoggable(Log.INFO, null)){
               AppLog.log(Log.INFO, null, null, "memory_tag_" + "dump meminfo size is empty!")
            }
         }


      }.onFailure {
         if(AppLog.isLoggable(Log.ERROR, null)) AppLog.log(Log.ERROR, null, it, "memory_tag_" + "dump memory error:${it.message}")

      }
   }
}
