/*
 * Stores four on/off AI feature switches as boolean preferences and exposes reads and writes for
 * each. Only the assistant and PelteLio switches are mirrored into StateFlows that callers can
 * observe. The task and file-analysis switches exist only as preferences. initByRemoteSwitch fills
 * in any switch that has no stored value yet, using the same setters or preference writes.
 */
package com.obnevio.ai

import com.evernote.AppPrefs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging3.Timber as DebugLogger

object EverAiPreferenceConfig {

    private val aiAssistantSwitchPref by lazy(LazyThreadSafetyMode.NONE) {
        AppPrefs.BooleanPref("ai_switch_ai_assistant", true)
    }

    private val pelteLioSwitchPref by lazy(LazyThreadSafetyMode.NONE) {
        AppPrefs.BooleanPref("ai_switch_super_note", true)
    }

    private val taskSwitchPref by lazy(LazyThreadSafetyMode.NONE) {
        AppPrefs.BooleanPref("ai_switch_task", true)
    }

    private val fileAnalysisSwitchPref by lazy(LazyThreadSafetyMode.NONE) {
        AppPrefs.BooleanPref("ai_switch_file_analyze", true)
    }

    /**
     * This state must be declared after the preference delegates, because its initializer reads
     * aiAssistantSwitchPref while the object is being constructed. If the order were reversed,
     * that read would hit a delegate that is not yet initialized.
     */
    private val aiAssistantSwitchState: MutableStateFlow<Boolean> = MutableStateFlow(isAiAssistantSwitchOn())
    val aiAssistantSwitchFlow: StateFlow<Boolean> = aiAssistantSwitchState.asStateFlow()

    /**
     * Seeded from the stored preference at object creation, so a collector's first value matches
     * isPelteLioSwitchOn().
     */
    private val pelteLioSwitchState = MutableStateFlow(isPelteLioSwitchOn())
    val pelteLioSwitchFlow: StateFlow<Boolean> = pelteLioSwitchState.asStateFlow()

    fun isAiAssistantSwitchOn(): Boolean = aiAssistantSwitchPref.value

    fun isPelteLioSwitchOn(): Boolean = pelteLioSwitchPref.value

    fun isTaskSwitchOn(): Boolean = taskSwitchPref.value

    fun isFileAnalysisSwitchOn(): Boolean = fileAnalysisSwitchPref.value

    fun setPelteLioSwitch(switchOn: Boolean) {
        pelteLioSwitchPref.setValue(switchOn)
        // The preference is written first, so isPelteLioSwitchOn() changes at once; collectors
        // see the value only after this launched emit runs, and an unchanged value is not
        // re-delivered.
        GlobalScope.launch {
            pelteLioSwitchState.emit(switchOn)
        }
    }

    /**
     * No flow backs this switch or the file-analysis one, so a change here reaches other code only
     * through isTaskSwitchOn().
     */
    fun setTaskSwitch(switchOn: Boolean) {
        taskSwitchPref.setValue(switchOn)
    }

    fun setFileAnalysisSwitch(switchOn: Boolean) {
        fileAnalysisSwitchPref.setValue(switchOn)
    }

    fun setAiAssistantSwitch(switchOn: Boolean) {
        aiAssistantSwitchPref.setValue(switchOn)
        GlobalScope.launch {
            aiAssistantSwitchState.emit(switchOn)
        }
    }

    /**
     * Seeds every switch that has not been stored yet; the AI assistant switch always starts on.
     */
    fun initByRemoteSwitch(isOn: Boolean?) {
        // For example, initByRemoteSwitch(false) on empty storage stores false for the PelteLio,
        // task and file-analysis switches and true for the assistant switch. A switch that already
        // has a stored value keeps it.
        if (!pelteLioSwitchPref.exists()) {
            // A null remote value falls back to on; the setter also updates pelteLioSwitchFlow.
            setPelteLioSwitch(isOn ?: true)
            DebugLogger.d { "initByRemoteAiSwitch pelteLioSwitchPref.value = ${pelteLioSwitchPref.value}" }
        }
        if (!taskSwitchPref.exists()) {
            // Written directly because this switch has no flow to update.
            taskSwitchPref.setValue(isOn ?: true)
            DebugLogger.d { "initByRemoteAiSwitch taskSwitchPref.value = ${taskSwitchPref.value}" }
        }
        if (!fileAnalysisSwitchPref.exists()) {
            fileAnalysisSwitchPref.setValue(isOn ?: true)
            DebugLogger.d { "initByRemoteAiSwitch fileAnalysisSwitchPref.value = ${fileAnalysisSwitchPref.value}" }
        }
        if (!aiAssistantSwitchPref.exists()) {
            setAiAssistantSwitch(true)
            DebugLogger.d { "init aiAssistantSwitchPref.value = ${aiAssistantSwitchPref.value}" }
        }
    }

}
