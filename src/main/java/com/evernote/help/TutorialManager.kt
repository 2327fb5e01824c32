package com.evernote.help

import android.os.Bundle
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.help.Tutorial.HelpListener
import com.evernote.help.Tutorial.TutorialStep
import com.evernote.help.Tutorial.TutorialStepId
import logging2.Logger2
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs at most one [Tutorial] at a time. The screens that can show steps register while they are
 * started ([tutorialHandlerStarted] / [tutorialHandlerStopped]); the current step is built by the
 * first registered screen that can show it, and waits for such a screen otherwise. A screen saves
 * the running tutorial with its state and restores it after the process was recreated.
 */
object TutorialManager {

    const val DEBUG = false

    private val LOG = Logger2.forClass(TutorialManager::class.java)

    private const val KEY_TUTORIAL_TYPE = "SI_TUTORIAL_TYPE"
    private const val KEY_TUTORIAL_STEP = "SI_TUTORIAL_STEP"

    /** The tutorials, each with its steps and the preferences that record it shown and completed. */
    enum class TutorialType(
        @JvmField val completedPref: AppPrefs.BooleanPref,
        @JvmField val shownPref: AppPrefs.BooleanPref,
        vararg steps: TutorialStepId
    ) {
        /** The first launch: tap the new-note button, then the success message. */
        FIRST_LAUNCH_SKITTLE(
            AppPrefs.skittleFleCompleted, AppPrefs.skittleFleShown,
            TutorialStepId.SKITTLE_CLICK_PLUS, TutorialStepId.SKITTLE_SUCCESS
        ),
        /**
         * A new user invited to a chat. No screen of this version shows a step for it, so it is
         * recorded as shown and completed when started.
         */
        MessagingInvitedNewUser(
            Tutorial.typePref("tutorialCompleted_MessagingInvitedNewUser"),
            Tutorial.typePref("tutorialShown_MessagingInvitedNewUser")
        ),
        /** Making a snapshot: open the new-note menu, then the camera note. */
        CreateSnapshot(
            Tutorial.typePref("tutorialCompleted_CreateSnapshot"),
            Tutorial.typePref("tutorialShown_CreateSnapshot"),
            TutorialStepId.OPEN_SKITTLE, TutorialStepId.SHOW_NEW_CAMERA_NOTE
        );

        @JvmField
        val steps: Array<out TutorialStepId> = steps
    }

    private val handlers = CopyOnWriteArrayList<HelpListener>()

    /** The running tutorial, null when none runs. */
    @JvmStatic
    var currentTutorial: Tutorial? = null
        private set

    /** Whether the current step still waits for a screen that can show it. */
    private var stepPending = false
    private var pendingBundle: Bundle? = null
    private var pendingRestart = false

    /** The id of the running tutorial's current step. */
    val currentTutorialStep: TutorialStepId?
        get() = currentTutorial?.currentStepId

    /** The running tutorial's current step, once a screen has built it. */
    val currentTutorialStepImpl: TutorialStep?
        get() = currentTutorial?.currentStep

    @JvmStatic
    fun isInTutorial(): Boolean = currentTutorial != null

    /** Tutorials are off when the test setting turns the first-launch tutorial off. */
    @JvmStatic
    fun isTutorialDisabled(): Boolean = !AppPrefs.TestPrefs.firstLaunchTutorialEnabled.value

    /** Whether the first-launch tutorial is still to be shown. */
    fun shouldShowFirstLaunch(): Boolean =
        !isTutorialDisabled() && !TutorialType.FIRST_LAUNCH_SKITTLE.completedPref.value

    /** The running tutorial when it is of [type], else the tutorial of [type] as recorded. */
    fun getTutorial(type: TutorialType): Tutorial {
        val current = currentTutorial
        return if (current != null && current.type == type) current else Tutorial(type, null)
    }

    /** Starts the tutorial of [type] for [account] from its first step, in place of a running one. */
    fun startTutorial(account: Account2?, type: TutorialType) {
        if (isTutorialDisabled()) {
            LOG.info("startTutorial - tutorials are disabled; not starting $type", null)
            return
        }
        LOG.info("startTutorial - $type", null)
        val tutorial = Tutorial(type, account)
        currentTutorial = tutorial
        type.shownPref.value = true
        runCurrentStep(null, false)
    }

    /** Builds the step [stepId] with the first registered screen that can show it. */
    fun loadStep(stepId: TutorialStepId): TutorialStep? = loadStep(stepId, null)

    private fun loadStep(stepId: TutorialStepId, bundle: Bundle?): TutorialStep? {
        for (handler in handlers) {
            val step = handler.loadTutorialStep(stepId, bundle)
            if (step != null) {
                return step
            }
        }
        return null
    }

    @JvmStatic
    fun tutorialHandlerStarted(handler: HelpListener) {
        if (!handlers.contains(handler)) {
            handlers.add(handler)
        }
        if (stepPending) {
            runCurrentStep(pendingBundle, pendingRestart)
        }
    }

    @JvmStatic
    fun tutorialHandlerStopped(handler: HelpListener) {
        handlers.remove(handler)
    }

    /** Saves the running tutorial and its step with the state of [handler]'s screen. */
    @JvmStatic
    fun saveInstanceIfNeeded(handler: HelpListener, outState: Bundle) {
        val tutorial = currentTutorial ?: return
        if (DEBUG) {
            LOG.debug("saveInstanceIfNeeded - $handler saves ${tutorial.type}", null)
        }
        outState.putString(KEY_TUTORIAL_TYPE, tutorial.type.name)
        outState.putInt(KEY_TUTORIAL_STEP, tutorial.stepIndex)
    }

    /**
     * Resumes the tutorial saved in [savedState] when none runs (the process was recreated): its
     * saved step is started again on [handler]'s screen.
     */
    @JvmStatic
    fun restoreSavedInstanceIfNeeded(account: Account2?, handler: HelpListener, savedState: Bundle?) {
        if (savedState == null || currentTutorial != null || isTutorialDisabled()) {
            return
        }
        val typeName = savedState.getString(KEY_TUTORIAL_TYPE) ?: return
        val type = TutorialType.values().firstOrNull { it.name == typeName } ?: return
        if (type.completedPref.value) {
            return
        }
        val tutorial = Tutorial(type, account)
        tutorial.stepIndex = savedState.getInt(KEY_TUTORIAL_STEP, 0)
        if (tutorial.currentStepId == null) {
            return
        }
        LOG.info("restoreSavedInstanceIfNeeded - resuming $type", null)
        currentTutorial = tutorial
        if (!handlers.contains(handler)) {
            handlers.add(handler)
        }
        runCurrentStep(savedState, true)
    }

    /** Starts the current step on the first screen that can show it, or waits for one. */
    private fun runCurrentStep(bundle: Bundle?, restarted: Boolean) {
        val tutorial = currentTutorial ?: return
        val stepId = tutorial.currentStepId
        if (stepId == null) {
            tutorial.finish()
            return
        }
        val step = loadStep(stepId, bundle)
        if (step == null) {
            if (DEBUG) {
                LOG.debug("runCurrentStep - no screen shows $stepId yet", null)
            }
            stepPending = true
            pendingBundle = bundle
            pendingRestart = restarted
            return
        }
        stepPending = false
        pendingBundle = null
        pendingRestart = false
        tutorial.currentStep = step
        step.state = if (restarted) TutorialStep.TaskState.RESTARTED else TutorialStep.TaskState.STARTED
        step.start()
    }

    /** A step was completed: the tutorial goes on to its next step, or finishes after the last. */
    fun onStepCompleted(step: TutorialStep) {
        val tutorial = currentTutorial ?: return
        // Only the current step moves the tutorial on.
        if (tutorial.currentStepId != step.stepId) {
            return
        }
        if (tutorial.moveToNextStep()) {
            runCurrentStep(null, false)
        } else {
            tutorial.finish()
        }
    }

    /** The current step was dismissed: its tutorial ends. */
    fun onStepDismissed(step: TutorialStep) {
        val tutorial = currentTutorial ?: return
        if (tutorial.currentStepId == step.stepId) {
            tutorial.finish()
        }
    }

    fun onTutorialFinished(tutorial: Tutorial) {
        if (currentTutorial?.type == tutorial.type) {
            LOG.info("tutorial finished - ${tutorial.type}", null)
            currentTutorial = null
            stepPending = false
            pendingBundle = null
        }
    }
}
