package factory

import app.ble.request.BleRequest
import app.rpc.responses.BaseResponse
import com.obnevio.cyrilin.ble.MarkerBleManager
import java.lang.reflect.Proxy
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Makes a command interface (one suspend method per marker command, taking the request) talk to the
 * connected marker: each call sends its request through MarkerBleManager and returns the parsed
 * response, or null when no marker is connected or the send fails.
 */
class ApiFactory {

    fun <T> create(service: Class<T>): T {
        val proxy = Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { self, method, args ->
            if (method.declaringClass == Any::class.java) {
                return@newProxyInstance when (method.name) {
                    "equals" -> self === args?.get(0)
                    "hashCode" -> System.identityHashCode(self)
                    else -> service.name + "@" + Integer.toHexString(System.identityHashCode(self))
                }
            }
            val request = args!![0] as BleRequest
            @Suppress("UNCHECKED_CAST")
            val continuation = args[args.size - 1] as Continuation<Any?>
            val send: suspend () -> Any? = { MarkerBleManager.sendCommandSuspend<BleRequest, BaseResponse?>(request) }
            send.startCoroutineUninterceptedOrReturn(continuation)
        }
        return service.cast(proxy)
    }
}
