/*
 * Swaps the activity's main content fragment when run. Unless asked to keep history, it first pops
 * the back stack. It then picks transitions for the incoming fragment and for the fragment now
 * tagged as main, and replaces the container contents. The activity supplies the fragment manager
 * and an optional transitions helper; when that helper is null, no transitions are chosen.
 */
package com.evernote.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.ui.animation.ENFade;
import com.obnevio.R;

import oa.FragmentTransitions;
import oa.SlideTransition;

class SetFragmentRunnable implements Runnable {
    final DrawerAbstractActivity activity;
    final boolean keepBackStack;
    final EvernoteFragment newFragment;

    SetFragmentRunnable(DrawerAbstractActivity activity, boolean keepBackStack, EvernoteFragment fragment) {
        this.activity = activity;
        this.keepBackStack = keepBackStack;
        this.newFragment = fragment;
    }

    @Override
    public void run() {
        DrawerAbstractActivity realThis = this.activity;
        // Committing into an exited or finishing activity would act on a host that is going away,
        // so the swap is skipped.
        if (realThis.mbIsExited || realThis.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        // The outgoing fragment is found by the same tag that the replace below uses, so it is the
        // fragment last installed under that tag, or null if there is none.
        Fragment fragment1 = this.activity.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

        if (!this.keepBackStack) {
            try {
                // Every current fragment gets a null transition before the back-stack pop below.
                for (Fragment curFragment : fragmentManager.getFragments()) {
                    FragmentTransitions.applyTransition(curFragment, null);
                }

                // Only the top back-stack entry is popped, at once; a failure is logged and the
                // swap still goes ahead.
                fragmentManager.popBackStackImmediate();
            } catch (Exception exc) {
                DrawerAbstractActivity.LOG.error("setFragment - exception thrown calling popBackStack: ", exc);
            }
        }

        FragmentTransitions fragmentTransitions = activity.fragmentTransitions;
        if (fragmentTransitions != null) {
            Fragment fragment3 = this.newFragment;
            // Transitions are chosen only when at least one of the incoming and outgoing fragments
            // exists.
            if (fragment3 != null || fragment1 != null) {
                // A fragment counts as animated when it implements FragmentWithAnimation and
                // reports a nonzero direction; null fails the instanceof check.
                boolean fragment3IsValid = fragment3 instanceof FragmentTransitions.FragmentWithAnimation && ((FragmentTransitions.FragmentWithAnimation)fragment3).getAnimationDirection() != 0;
                boolean fragment1IsValid = fragment1 instanceof FragmentTransitions.FragmentWithAnimation && ((FragmentTransitions.FragmentWithAnimation)fragment1).getAnimationDirection() != 0;

                // If either side shows a business-notes filter, both fragments get null
                // transitions.
                boolean fragment3IsBusiness = fragment3 instanceof NoteListFragment ? (((NoteListFragment)fragment3).isBusinessNotesFilter() ? 1 : 0) != 0 : false;
                boolean fragment1IsBusiness = fragment1 instanceof NoteListFragment ? (((NoteListFragment)fragment1).isBusinessNotesFilter() ? 1 : 0) != 0 : false;

                if (!(fragment3IsBusiness || fragment1IsBusiness)) {
                    // Only the incoming fragment is animated: it slides in using its own
                    // direction, and the outgoing one fades.
                    if (fragment3IsValid && !fragment1IsValid) {
                        FragmentTransitions.applyTransition(fragment3, null);
                        fragment3.setEnterTransition(fragment3IsValid ? new SlideTransition(((FragmentTransitions.FragmentWithAnimation)fragment3).getAnimationDirection()) : null);
                        FragmentTransitions.applyTransition(fragment1, new ENFade());
                    } else if (!fragment3IsValid && fragment1IsValid) {
                        FragmentTransitions.applyTransition(fragment3, new ENFade());
                        FragmentTransitions.applyTransition(fragment1, null);
                    } else if (fragment1IsValid && fragment3IsValid) {
                        FragmentTransitions.applyTransition(fragment1, null);
                        FragmentTransitions.applyTransition(fragment3, null);
                    } else {
                        FragmentTransitions.applyTransition(fragment3, new ENFade());
                        FragmentTransitions.applyTransition(fragment1, new ENFade());
                    }
                } else {
                    // Business note lists switch without transitions
                    FragmentTransitions.applyTransition(fragment1, null);
                    FragmentTransitions.applyTransition(fragment3, null);
                }
            }
        }

        // The new fragment replaces the container under the shared tag, and the transaction goes
        // on the back stack so a later pop can reverse it.
        FragmentTransaction fragmentManagerTransaction = fragmentManager.beginTransaction();
        fragmentManagerTransaction.replace(R.id.fragment_container, this.newFragment, "EVERNOTE_MAIN_FRAGMENT");
        fragmentManagerTransaction.addToBackStack("");
        // commitAllowingStateLoss lets the commit through even after the activity's state has been
        // saved. executePendingTransactions applies it at once, so the new fragment is in place
        // when run returns.
        fragmentManagerTransaction.commitAllowingStateLoss();
        this.activity.getSupportFragmentManager().executePendingTransactions();
    }
}
