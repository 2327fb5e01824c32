/*
 * Tutorial step that restarts itself when finished in the RESTARTED state and completes otherwise,
 * then removes the listener step id from the fragment's help state map.
 */
package com.evernote.ui;

import com.evernote.help.Tutorial;

 class ClearHelpTaskCompletion
  extends Tutorial.TutorialStep
{
  final NoteListFragment fragment;
  final Tutorial.TutorialStepId listener;

  ClearHelpTaskCompletion(NoteListFragment paramNoteListFragment, Tutorial.TutorialStepId paramTutorialStepId1, Tutorial.TutorialStepId paramTutorialStepId2)
  {
    super(paramTutorialStepId1);
    fragment = paramNoteListFragment;
    listener = paramTutorialStepId2;
  }
  
  @Override
  public void onStepFinished()
  {
    if (state == Tutorial.TutorialStep.TaskState.RESTARTED) {
      restartStep();
    } else {
      completeStep();
    }
    // The removal runs in both branches, so a restarted step also leaves helpStateMap.
    fragment.helpStateMap.remove(listener);
  }
}
