/*
 * Resolves a device identifier after init has stored the application context and appId and loaded
 * the msaoaidsec native library. queryDeviceId checks an in-memory value, then the
 * SharedPreferences file obnevio_device_id, and only when both are empty asks a provider:
 * EmptyIdSupplier below Android O, OaidProvider from O on. Every found or fetched value passes
 * through saveDeviceId, which hands it to the caller and writes it back to preferences. The
 * context and certificate getters feed OaidProvider's SDK calls, and both fail fast when init has
 * not run.
 */
package com.obnevio.deviceid.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import com.obnevio.deviceid.EmptyIdSupplier
import com.obnevio.deviceid.OaidProvider
import logging3.Timber as Logger
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("StaticFieldLeak")
class DeviceIdManager private constructor() {

    companion object {
        @Volatile
        private var instance: DeviceIdManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second null check under the lock keeps two racing threads from creating two
         * managers.
         */
        fun getInstance(): DeviceIdManager {
            return instance ?: synchronized(this) {
                instance ?: DeviceIdManager().also { instance = it }
            }
        }
    }

    private var appContext: Context? = null

    private var appId: String? = null

    /**
     * Created on first use, so a single OaidProvider and its callback queue serve all queries.
     */
    private val oaidProvider: OaidProvider by lazy {
        OaidProvider()
    }

    private val emptyIdSupplier: EmptyIdSupplier by lazy {
        EmptyIdSupplier()
    }
    @Volatile
    private var libLoaded = AtomicBoolean(false)


    @Synchronized
    fun init(application: Application, appId: String) {
        // Context and appId are stored before the library load, so a load failure still leaves the
        // manager initialized while libLoaded stays false, and the next init retries the load.
        kotlin.runCatching {
            // 证书直接缓存在这里
            this.appContext = application
            this.appId = appId
            if (libLoaded.get().not()) {
                System.loadLibrary("msaoaidsec")
                libLoaded.set(true)
            }
        }.onFailure {
            // Failures are only logged; init never throws to its caller.
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, it, "【设备唯一标识】 【初始化异常】")
            }
        }
    }


    /**
     *  优先内存和本地读取，为空时再去初始化服务提供商sdk获取。
     */
    fun queryDeviceId(unaryFunction: (String) -> Unit) {
        // Any exception, including the IllegalStateException from ensureInitialized, is logged and
        // swallowed, so in that case the callback is never invoked.
        kotlin.runCatching {

            // 在调用此方法之前必须调用init方法进行初始化
            ensureInitialized()

            readDeviceId(unaryFunction)
        }.onFailure {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, it, "【设备唯一标识】 【查询设备唯一标识异常】")
            }
        }
    }


    private fun ensureInitialized() {
        // check throws IllegalStateException when appContext is null; only init sets it.
        check(appContext != null) {
            "please initialize first"
        }
    }

    /**
     * The caller is answered before the write, and apply() commits asynchronously. An empty
     * provider result is also stored as an empty string, which readDeviceId treats as a miss, so
     * the next query asks the provider again.
     */
    private fun saveDeviceId(value: String?, unaryFunction: (String) -> Unit) {
        val message = "查询唯一标识结果=$value"
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "【设备唯一标识】 $message")
        }
        unaryFunction.invoke(value ?: "")
        InstanceHolder.getInstance()
        getInstance()
            .context
            .getSharedPreferences("obnevio_device_id", Context.MODE_PRIVATE)
            .edit()
            .putString("device_id", value ?: "")
            .apply()
    }

    /**
     * Filled only from preferences in readDeviceId; a provider result reaches it on the next
     * query, after saveDeviceId has persisted it.
     */
    private var cachedId: String? = null

    private fun readDeviceId(onGetDeviceId: (String) -> Unit) {
        // 优先内存deviceId
        if (cachedId?.isNotEmpty() == true) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【设备唯一标识】 内存deviceId中读取唯一标识")
            }
            // Even a memory hit goes through saveDeviceId, rewriting the same value to
            // preferences.
            saveDeviceId(cachedId, onGetDeviceId)
            return
        }

        // 本地持久化读取后缓存到内存
        InstanceHolder.getInstance()
        val deviceId = getInstance()
            .context
            .getSharedPreferences("obnevio_device_id", Context.MODE_PRIVATE)
            .getString("device_id", "") ?: ""
        // Cached even when empty; the isNotEmpty check at the top keeps an empty cache from
        // counting as a hit.
        cachedId = deviceId
        if (deviceId.isNotEmpty()) {
            // 本地不为空马上外部回调并返回
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【设备唯一标识】 本地持久化中读取唯一标识")
            }
            saveDeviceId(cachedId, onGetDeviceId)
            return
        }

        // 获取对应的provider提供deviceId
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【设备唯一标识】 EmptyIdSupplier读取唯一标识")
            }
            emptyIdSupplier.getOaid { id ->
                saveDeviceId(id, onGetDeviceId)
            }
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【设备唯一标识】 OAIDSupplier读取唯一标识")
            }
            // The callback may run later, when OaidProvider dispatches from onSupport or from a
            // failure path.
            oaidProvider.getOaid { oaid ->
                saveDeviceId(oaid, onGetDeviceId)
            }
        }
    }


    val context: Context
        get() {
            // 未初始化时快速失败
            ensureInitialized()
            // Cannot fail after ensureInitialized; it only narrows the nullable field.
            return requireNotNull(appContext)
        }

    val certificate: String
        get() {
            ensureInitialized()

            val message = "【证书】$appId"
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【设备唯一标识】 $message")
            }

            // A non-empty appId is returned as the certificate text itself; a null or empty appId
            // falls back to the embedded PEM block. OaidProvider passes this value to
            // MdidSdkHelper.InitCert.
            val certificate: String =
                if (appId.isNullOrEmpty()) {
                    "-----BEGIN CERTIFICATE-----\n" +
                            "MIIFkjCCA3qgAwIBAgICVDkwDQYJKoZIhvcNAQELBQAwgYAxCzAJBgNVBAYTAkNO\n" +
                            "MRAwDgYDVQQIDAdCZWlqaW5nMQwwCgYDVQQKDANNU0ExETAPBgNVBAsMCE9BSURf\n" +
                            "U0RLMR4wHAYDVQQDDBVjb20uYnVuLm1paXRtZGlkLnNpZ24xHjAcBgkqhkiG9w0B\n" +
                            "CQEWD21zYUBjYWljdC5hYy5jbjAeFw0yMzA1MTAxNzUzMDFaFw0yNDA1MTAxNzUz\n" +
                            "MDFaMIGEMQswCQYDVQQGEwJDTjEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwH\n" +
                            "QmVpamluZzERMA8GA1UECgwIeWlueGlhbmcxFTATBgNVBAMMDGNvbS55aW54aWFu\n" +
                            "ZzEnMCUGCSqGSIb3DQEJARYYemhvdWdhbmdodWlAeWlueGlhbmcuY29tMIICIjAN\n" +
                            "BgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAshgvU9xluAUrL51Tam/Ph5Z4yQEL\n" +
                            "0z3ex9d5tX/eOblLFGGDGmmbiAmI2+Knn2VMkIMsQVE2HwTk6RO3HHXDaGYAqdOU\n" +
                            "U54N9M75HOKY2sCSJDXiAtjRpTe0arjuCmv9Oi0rquTfm3y+/BNDMGQIp6MUrMH/\n" +
                            "8jWOUdSydm9yOwZ1u61Um+ymwdEOM+SpridOIT1ZewbUnX1Z750VUwQ0Zv3DIMrq\n" +
                            "RJfgghlvB1Ho8zx3R3h0Sta8e37sECPuY4DJg2ETV2Q+AJidLwpbq0EeWrzdsTrs\n" +
                            "QfB27QfpUIrbDZ0Ar2GNV6eLOxbX5k+icwzUP/70YF8WKzmlRX6GP7oKzvkn2ban\n" +
                            "o/pnSkdyoDmgAO+bfM3CXzOlhq2zyZd8R3Nm4Q+JBsEZEwHBye1kDiK1s/OQjwny\n" +
                            "KGIfJ2ZQZbAjWpiSYej5dpwLZp3zLQ7mGSaP9kCuifyhbcsLGCHpFOn4kbCWmrpw\n" +
                            "X+bA/SMW7yXEUQfh0QrMkimBIPM+15YfdHx4pn1IE9BreOP6Pp8z4ewqvQMunVrT\n" +
                            "MWBce/GdXqWqTiXVDaWViBE/MEB64iZmydfE5YnRkQFvOZFtpGtnK+LuhHevCUGv\n" +
                            "pzfpG0tHQ3rrzgRjrIqqgsuWngNKM/PB0VliIGtNjy02WxLOD3WKzcx1giEo55N+\n" +
                            "CqcMMWCVJ+mactcCAwEAAaMQMA4wDAYDVR0TAQH/BAIwADANBgkqhkiG9w0BAQsF\n" +
                            "AAOCAgEABxtCj5iDJE1FITZhQ1sCsJ/gWmjmR+hUsyJ+kSmbe10WOTbVKqqyVw04\n" +
                            "81auybL+aUks21wfu/VQLDJ24lHxGnuJMcswMX7kiHwKRqY0/vsrdXr+g5l1z8Kj\n" +
                            "WmlapTnIFHfUN1SthQDsWxZUVuWhTgObsr7o9dGrmAF4J+0S6pGc9kqei+VVxomO\n" +
                            "aImH5D60/h5XwVt07muNxkcRd6UpllV9niAYWdXR+2PbbCZXySFgHNrl+iaTC3Kb\n" +
                            "gHkOko7sQ+5Y/cu+viDr3NE2AKpaX2jpdFQE8ug1cIQx9lxS/LfhC3R2FZbI4IrT\n" +
                            "aQZDtFx5I+Eul0gQKNrFSJwOfEV+gIvbyiAOb+pCCVWOPucV/0MEhFyqo3L/zalI\n" +
                            "0jAEj+j7IztWio3Z3pYDBTjefFYXdUEPXNZUpl6mL8gt+g/TmIZzxuRMwL/oVShZ\n" +
                            "uhG5EPEJz5DH4wN4Sl26ep0hSwF/fesYXqTiGon02VJ3DyFJpCKUuVJmvLddqcvJ\n" +
                            "G1YRJUVkvK5zCbpzY1Z8FT6Q+zazTVlRrAmVm8W0OobXzgQ2yAoPnQxGYbnA0OFM\n" +
                            "TgBQk5Cn+YtaHTAWCral8ZzYSNgBGEQZqPLvaHpz6TCmj45bn3AMOQL+daFDWJoi\n" +
                            "6TDkivspcdiykvR+qi3E34/cSyac8Hl/7GrmpbBeC7MF28EHEM8=\n" +
                            "-----END CERTIFICATE-----"
                } else {
                    requireNotNull(appId)
                }
            return certificate
        }


}
