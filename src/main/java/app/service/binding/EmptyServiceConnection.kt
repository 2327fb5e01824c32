/*
 * Gives all four ServiceConnection callbacks empty bodies, including onBindingDied and
 * onNullBinding, so a binding can react to a single event by overriding just that one.
 */
package app.service.binding

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * No-op [ServiceConnection]; subclasses override only the callbacks they need.
 */
open class EmptyServiceConnection : ServiceConnection {
    override fun onBindingDied(name: ComponentName) {

    }

    override fun onNullBinding(name: ComponentName) {

    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {

    }

    override fun onServiceDisconnected(name: ComponentName) {

    }
}
