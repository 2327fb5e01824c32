/*
 * Sends a heartbeat message through a WebSocket sender every 30 seconds while the network is
 * reachable. startHeartbeat builds an interval stream on the io scheduler, moves its emissions to
 * the main thread and subscribes once. The Disposable is kept in heartBeatJob.
 */
package app.heartbeat

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import connection.WebSocketMessageSender as WebSocketView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.concurrent.TimeUnit

class HeartbeatSender(private var view: WebSocketView): AnkoLogger {

    private var heartBeatJob: Disposable? = null
    private var heartBeatObservable: Observable<Long>? = null

    fun startHeartbeat() {
        //开启心跳
        if (heartBeatObservable == null) {
            // The first tick arrives 30 seconds after subscribing, not at once. The null check
            // above means repeated calls do not start a second timer.
            heartBeatObservable = Observable.interval(30, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                    .filter(HeartbeatFilter)
                    .observeOn(AndroidSchedulers.mainThread())

            heartBeatObservable?.subscribe(object : Observer<Long> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    heartBeatJob = d
                }

                override fun onNext(value: Long) {
                    // Ticks while offline are skipped, not queued, so no burst of messages follows
                    // a reconnect.
                    if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        info("heartBeat onNext")
                        val jsonHeartBeat = JsonObject()
                        // Gson serializes this as {"type":"-1"}.
                        jsonHeartBeat.addProperty("type","-1")
                        view.sendMessageToServer(Gson().toJson(jsonHeartBeat))
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
        }
    }


    /**
     * Accepts every tick, so all values pass the filter.
     */
    private object HeartbeatFilter : Predicate<Long> {
        override fun test(t: Long): Boolean = true
    }
}
