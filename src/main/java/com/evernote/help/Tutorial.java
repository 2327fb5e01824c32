package com.evernote.help;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;

/**
 * A guided tutorial: the steps of its {@link TutorialManager.TutorialType}, run one after the
 * other by {@link TutorialManager}. The screens that can show a step implement
 * {@link HelpListener} and build it on request; a step is done when the user did what it asks
 * ({@link TutorialStep#complete()}), and the tutorial then goes on to its next step. Whether the
 * tutorial was shown and completed is kept in the app preferences, so it runs once.
 */
public class Tutorial {

    /** The steps of all tutorials. */
    public enum TutorialStepId {
        SKITTLE_CLICK_PLUS,
        SKITTLE_CLICK_TEXT_NOTE,
        SKITTLE_CLICK_CAMERA,
        SKITTLE_CLICK_REMINDER,
        SKITTLE_CLICK_HANDWRITING,
        SKITTLE_SUCCESS,
        SHOW_SKITTLES_DIALOG,
        OPEN_SKITTLE,
        SHOW_NEW_TEXT_NOTE,
        SHOW_NEW_CAMERA_NOTE,
        OPEN_DRAWER,
        CREATE_NOTEBOOKS,
        CREATE_TODO_LIST,
        CREATE_LIST_FOR_TOMORROW,
        REMINDER_STEP_1_HIGHLIGHT_SKITTLE,
        CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE,
        CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX,
        CHECKLIST_STEP_4_SUCCESS_DIALOG
    }

    /**
     * A screen that can show tutorial steps: it builds the step for an id (null when it can't show
     * that step now). bundle holds the state saved with a restored tutorial, else null.
     */
    public interface HelpListener {
        @Nullable
        TutorialStep loadTutorialStep(TutorialStepId stepId, @Nullable Bundle bundle);
    }

    /**
     * One step of a tutorial. {@link #start()} runs it (by default it is shown); the screen
     * calls {@link #complete()} once the user did what the step asks, {@link #onDeclined()} when
     * the user turned it down (the step stays current and can be retried) and {@link #dismiss()}
     * when the user closed the help, which ends the tutorial.
     */
    public static class TutorialStep {

        public enum TaskState {
            NOT_STARTED,
            STARTED,
            /** Started again: after a retry, or restored with its tutorial. */
            RESTARTED,
            COMPLETED,
            /** The user turned the step down. */
            FAILURE,
            DISMISSED
        }

        public final TutorialStepId stepId;
        protected final String title;
        protected final String message;
        protected TaskState state = TaskState.NOT_STARTED;

        public TutorialStep(TutorialStepId stepId) {
            this(stepId, null, null);
        }

        public TutorialStep(TutorialStepId stepId, String title, String message) {
            this.stepId = stepId;
            this.title = title;
            this.message = message;
        }

        public TutorialStepId getStepId() {
            return stepId;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public TaskState getState() {
            return state;
        }

        /** Runs the step; steps with their own prompt override this. */
        public void start() {
            show();
        }

        /** Shows the step. */
        public void show() {
            onVisibilityChanged(true);
        }

        /** Hook: the step's help was shown or hidden. */
        public void onVisibilityChanged(boolean visible) {
        }

        /** Hook: the step is done and the tutorial moves past it. */
        public void onAdvance() {
        }

        /** The user did what the step asks. */
        public void complete() {
            onStepFinished();
        }

        /** Decides what a finished step does: by default it completes. */
        public void onStepFinished() {
            completeStep();
        }

        /** Marks the step done and lets its tutorial go on to the next step. */
        public void completeStep() {
            state = TaskState.COMPLETED;
            onVisibilityChanged(false);
            onAdvance();
            TutorialManager.INSTANCE.onStepCompleted(this);
        }

        /** Runs the step again. */
        public void restartStep() {
            state = TaskState.RESTARTED;
            start();
        }

        /** The user accepted the step's prompt. */
        public void onAccepted() {
            complete();
        }

        /** The user turned the step's prompt down; it stays current, to be retried. */
        public void onDeclined() {
            state = TaskState.FAILURE;
            onVisibilityChanged(false);
        }

        /** The user closed the help: the step and its tutorial end. */
        public void dismiss() {
            state = TaskState.DISMISSED;
            onVisibilityChanged(false);
            TutorialManager.INSTANCE.onStepDismissed(this);
        }
    }

    /**
     * A step whose screen follows it through callbacks: when it is shown, when its mask is shown
     * or hidden, and when it is done.
     */
    public static class TutorialCallback extends TutorialStep {

        public TutorialCallback(TutorialStepId stepId, String title, String message) {
            super(stepId, title, message);
        }

        @Override
        public void show() {
            super.show();
            onStepShown();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            onMaskVisibilityChanged(visible);
        }

        /** Hook: the step was shown. */
        public void onStepShown() {
        }

        /** Hook: the mask over the screen was shown or hidden. */
        public void onMaskVisibilityChanged(boolean visible) {
        }

        /** The step is done. */
        public void onTutorialDone() {
            complete();
        }
    }

    private final TutorialManager.TutorialType type;
    private final Account2 account;
    private int stepIndex;
    private TutorialStep currentStep;

    Tutorial(TutorialManager.TutorialType type, Account2 account) {
        this.type = type;
        this.account = account;
    }

    public TutorialManager.TutorialType getType() {
        return type;
    }

    public TutorialManager.TutorialType getTutorialId() {
        return type;
    }

    /** The account the tutorial runs for (null for a tutorial that is only looked up). */
    public Account2 getAccount() {
        return account;
    }

    public boolean isCompleted() {
        return type.completedPref.getValue();
    }

    public boolean isShown() {
        return type.shownPref.getValue();
    }

    /** Ends the tutorial for good: it is recorded as completed and stops running. */
    public void finish() {
        type.completedPref.setValue(true);
        TutorialManager.INSTANCE.onTutorialFinished(this);
    }

    /** Completes the current step from the screen the user is on and goes on to the next. */
    public void advance(HelpListener listener) {
        TutorialStep step = currentStep;
        if (step == null) {
            step = listener.loadTutorialStep(getCurrentStepId(), null);
        }
        if (step != null) {
            step.complete();
        }
    }

    /** Starts the current step again from the screen the user is on (after it was turned down). */
    public void retryStep(HelpListener listener) {
        TutorialStep step = listener.loadTutorialStep(getCurrentStepId(), null);
        if (step != null) {
            currentStep = step;
            step.restartStep();
        }
    }

    TutorialStepId getCurrentStepId() {
        return stepIndex < type.steps.length ? type.steps[stepIndex] : null;
    }

    int getStepIndex() {
        return stepIndex;
    }

    void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    TutorialStep getCurrentStep() {
        return currentStep;
    }

    void setCurrentStep(TutorialStep currentStep) {
        this.currentStep = currentStep;
    }

    /** Moves to the next step; false when the step was the last. */
    boolean moveToNextStep() {
        currentStep = null;
        stepIndex++;
        return stepIndex < type.steps.length;
    }

    static AppPrefs.BooleanPref typePref(String name) {
        return new AppPrefs.BooleanPref(name, false, (AppPrefs.Store) null);
    }
}
