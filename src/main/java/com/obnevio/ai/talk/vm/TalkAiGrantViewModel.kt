/*
 * Holds the AI talk grant state for the UI and drives the server calls that change or report it.
 * The companion's tryOpenGrant checks the account level, asks the server for the grant status and
 * posts the result into grantStatus, inProgress and progressDesc. grant and syncAllGrant send
 * grant requests, and a successful grant goes through notifyGrantChanged. grantState is derived
 * from grantStatus paired with either inProgress or grantChanged. startPollGrantProgress polls
 * grant progress every ten seconds on its own coroutine scope until the server reports the work is
 * over, a newer grant succeeds, stopPollGrantProgress is called or the model is cleared.
 */
package com.obnevio.ai.talk.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.image.ServiceLevel
import logging3.Timber as DebugLogger
import logging3.Timber as Logger
import app.state.GrantStatus
import com.evernote.android.ce.formdialogrequest.AppInitHelper.Companion.accountService
import com.evernote.util.AccountUtils
import com.obnevio.ai.talk.http.ChatNoteApiProvider
import com.obnevio.ai.talk.model.GrantRequest
import com.obnevio.ai.talk.model.TalkAiNotebookInfo
import com.obnevio.ai.talk.util.TalkAIPreferences
import com.obnevio.ai.talk.vm.unpeek.UnPeekLiveData
import app.util4.isSuccess
import app.util4.logResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TalkAiGrantViewModel : ViewModel() {

    val grantChanged = UnPeekLiveData(false)
    val grantSuccess = UnPeekLiveData(false)
    val grantDone = UnPeekLiveData(false)
    /**
     * Starts as GRANTED, so isGranted returns true until tryOpenGrant posts a server result.
     */
    val grantStatus = UnPeekLiveData<GrantStatus>(GrantStatus.GRANTED)
    val inProgress = UnPeekLiveData(false)

    val progressDesc = MutableLiveData<String>()
    val grantState: LiveData<GrantState>

    /**
     * Non-null and active only while a poll loop runs; it is a standalone scope with its own
     * SupervisorJob and is not tied to the ViewModel, so it has to be cancelled explicitly.
     */
    private var pollScope: CoroutineScope? = null

    enum class GrantState {
        NOT_GRANT,          //未开始授权
        GRANTED,            //已授权（未开始AI处理）
        AnalysisInProgress //正在处理
    }

    init {
        // Each source rebuilds the pair from its own new value and the other's current value; a
        // missing status counts as UNKNOWN_GRANT_STATUS and missing progress counts as false.
        val states = MediatorLiveData<Pair<GrantStatus, Boolean>>().apply {
            addSource(grantStatus, {
                value = it to (inProgress.value ?: false)
            })
            addSource(inProgress, {
                value = (grantStatus.value ?: GrantStatus.UNKNOWN_GRANT_STATUS) to it
            })
            // Unlike the inProgress source, this one puts grantChanged's value in the boolean
            // slot, so a successful grant while GRANTED reads as AnalysisInProgress until
            // inProgress or grantStatus next changes.
            addSource(grantChanged, {
                value = (grantStatus.value ?: GrantStatus.UNKNOWN_GRANT_STATUS) to it
            })
        }
        grantState = Transformations.map(states) {
            val grantStatus = it.first
            val inProgress = it.second
            // Example: (NOT_GRANT, true) gives NOT_GRANT; (GRANTED, true) gives
            // AnalysisInProgress; (GRANTED, false), UNKNOWN_GRANT_STATUS and BASIC all fall
            // through to GRANTED.
            when {
                grantStatus == GrantStatus.NOT_GRANT -> GrantState.NOT_GRANT
                grantStatus == GrantStatus.GRANTED && inProgress -> GrantState.AnalysisInProgress
                else -> GrantState.GRANTED
            }
        }
    }

    /**
     * Sends only the notebooks and spaces whose grant flag was toggled, split by kind and by their
     * new flag; an empty list sends nothing and posts no change.
     */
    fun grant(isAllGrant: Boolean, changedList: List<TalkAiNotebookInfo>) {
        if (changedList.isEmpty()) {
            DebugLogger.w { "grant changedList is empty" }
            return
        }
        // Example: a notebook with grantStatus true lands in grantNotebooks, and a space with
        // false lands in removeSpaces; each entry is reduced to its guid.
        val grantNotebooks = changedList.run { filter { !it.isSpace && it.grantStatus } }
            .map { it.guid }
        val grantSpaces = changedList.run { filter { it.isSpace && it.grantStatus } }
            .map { it.guid }
        val removeNotebooks = changedList.run { filter { !it.isSpace && !it.grantStatus } }
            .map { it.guid }
        val removeSpaces = changedList.run { filter { it.isSpace && !it.grantStatus } }
            .map { it.guid }
        scopeIoLaunch({
            val response = ChatNoteApiProvider.getApi()?.grant(
                GrantRequest(isAllGrant, grantNotebooks, grantSpaces, removeNotebooks, removeSpaces)
            )
            // The outcome is posted before logging, and the failure lambda also posts false, so
            // observers of grantChanged hear false when the request throws.
            notifyGrantChanged(isSuccess(response))
            logResponse(response, "grant notebooks=$grantNotebooks spaces=$grantSpaces , remove notebooks=$removeNotebooks , remove spaces=$removeSpaces")
        }, {
            notifyGrantChanged(false)
        })
    }

    fun resetToGranted() {
        grantStatus.postValue(GrantStatus.GRANTED)
    }

    fun isGranted(): Boolean {
        return grantStatus.value == GrantStatus.GRANTED
    }

    /**
     * On success any running progress poll is cancelled before grantChanged is posted; a failure
     * leaves polling alone.
     */
    fun notifyGrantChanged(isSuccess: Boolean) {
        if (isSuccess) {
            TalkAiGrantViewModel@ this.stopPollGrantProgress("newer grant success message is coming")
        }
        grantChanged.postValue(isSuccess)
    }

    //启动之后一致到授权结束
    fun startPollGrantProgress() {
        // Polling only runs while the stored submit-analysis flag is set; the poller clears it
        // once progress ends, so later calls return at once.
        if (!TalkAIPreferences.submitAnalysisTag) {
            return
        }
        // An active scope means a loop is already running, so a second call does not start a
        // parallel one.
        if (pollScope?.isActive == true) {
            return
        }
        pollScope = CoroutineScope(SupervisorJob() + Dispatchers.IO).apply {
            launch(Dispatchers.IO) {
                val vm = this@TalkAiGrantViewModel
                DebugLogger.i { "startPollGrantProgress" }
                while (true) {
                    vm.scopeIoLaunch(block = {
                        val response = ChatNoteApiProvider.getApi()?.grantProgress()
                        val data = response?.data
                        DebugLogger.i { "grantProgress : " + data?.status?.name }
                        vm.progressDesc.postValue(data?.desc)
                        if (isSuccess(response)) {
                            // A successful response that is still in progress keeps polling. Any
                            // other successful status, including a null payload, clears the flag
                            // and ends polling. A failed response changes nothing, and the loop
                            // tries again.
                            if (data?.inProgress() == true) {
                                DebugLogger.i { "grantProgress inProgress！" }
                                return@scopeIoLaunch
                            }
                            // Only a well-done status clears inProgress; other finished statuses
                            // stop polling but leave inProgress as it was.
                            if (data?.wellDone() == true) {
                                DebugLogger.i { "grantProgress wellDone！" }
                                vm.inProgress.postValue(false)
                            }
                            val stopMessage = "current grant progress is ${data?.status?.name}, not in progress already"
                            TalkAIPreferences.setSubmitAnalysisTag(false)
                            vm.stopPollGrantProgress(stopMessage)
                        }
                    })
                    // delay is cancellable, so stopPollGrantProgress usually ends the loop here
                    // with a CancellationException; the isActive check covers a cancel that lands
                    // after the delay returns.
                    delay(10_000)
                    if (!coroutineContext.isActive) {
                        DebugLogger.i { "endPollGrantProgress" }
                        return@launch
                    }
                }
            }
        }
    }

    fun stopPollGrantProgress(reason: String) {
        // Calls after the first one return early; nulling the field lets the next start build a
        // fresh scope.
        if (pollScope?.isActive != true) {
            return
        }
        pollScope?.cancel()
        pollScope = null
        DebugLogger.i { "stopPollGrantProgress for $reason" }
    }

    override fun onCleared() {
        // pollScope is not bound to the ViewModel, so it is cancelled here, or it would keep
        // polling after the model is gone.
        stopPollGrantProgress("view model cleared")
        super.onCleared()
    }

    /**
     * The notes plugin is on, so the grant has to follow the notebook list.
     */
    fun isGrantRequired(): Boolean {
        return grantStatus.value == GrantStatus.GRANTED
    }

    /**
     * Called with the refreshed notebook list: tells the server whether every notebook and space
     * is granted, so notebooks added since then are covered by an all-grant. An empty list sends
     * nothing.
     */
    fun setNotebooks(notebooks: List<TalkAiNotebookInfo>) {
        if (notebooks.isEmpty()) {
            return
        }
        // Example: three notebooks with one ungranted send isAllGrant=false; three granted ones
        // send true.
        syncAllGrant(notebooks.all { it.grantStatus })
    }

    fun syncAllGrant(isAllGrant: Boolean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "syncAllGrant isAllGrant=$isAllGrant")
        }
        // Only the flag is set on the request; the response is only logged, and no LiveData is
        // updated, whether the request succeeds or fails.
        scopeIoLaunch(block = {
            val response = ChatNoteApiProvider.getApi()?.grant(GrantRequest(isAllGrant = isAllGrant))
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "syncAllGrant isAllGrant=$isAllGrant response $response")
            }
        })
    }

    companion object {

        fun tryOpenGrant(
            model: TalkAiGrantViewModel,
            grantChanged: ((Throwable?) -> Unit)? = null
        ) {
            // reading the lateinit property fails fast while the account service is not set up
            accountService
            // Unless AccountUtils.accountManager().account.accountInfo.isSuperVip() holds, accounts at or below BASIC service level stop here with no
            // request.
            if (!AccountUtils.accountManager().account.accountInfo.isSuperVip()) {
                val session = AccountUtils.accountManager().session()
                if (session.getUserInfo().serviceLevel().value <= ServiceLevel.BASIC.value) {
                    return
                }
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "tryOpenGrant")
            }
            // A response that is not a success posts nothing and does not call grantChanged; only
            // a thrown error reaches the callback, which receives the Throwable.
            model.scopeIoLaunch({
                //检查授权
                val response = ChatNoteApiProvider.getApi()?.grantCheck()
                if (isSuccess(response)) {
                    val result = response!!.data!!
                    when (result.status) {
                        GrantStatus.NOT_GRANT -> {
                            TalkAIPreferences.notShowGuide = false
                            model.grantStatus.postValue(GrantStatus.NOT_GRANT)
                        }

                        // GRANTED_INCREASE is collapsed into GRANTED, so grantStatus never holds
                        // it from this path; the callback receives null here.
                        GrantStatus.GRANTED, GrantStatus.GRANTED_INCREASE -> {
                            model.grantStatus.postValue(GrantStatus.GRANTED)
                            model.inProgress.postValue(result.inProgress())

                            grantChanged?.invoke(null)
                            model.progressDesc.postValue(result.desc)
                        }

                        // BASIC leaves every LiveData as it was.
                        GrantStatus.BASIC -> {}
                        // UNKNOWN_GRANT_STATUS resets the guide flag like NOT_GRANT, yet
                        // grantState still maps it to GRANTED.
                        GrantStatus.UNKNOWN_GRANT_STATUS -> {
                            TalkAIPreferences.notShowGuide = false
                            model.grantStatus.postValue(GrantStatus.UNKNOWN_GRANT_STATUS)
                        }
                    }
                }
            }, {
                grantChanged?.invoke(it)
                it.printStackTrace()
            })
        }
    }
}
