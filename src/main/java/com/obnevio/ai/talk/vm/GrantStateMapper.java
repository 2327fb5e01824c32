/*
 * Maps a Pair whose first component is a GrantStatus to a grant view state, through one shared
 * instance; the Pair's second component is never read.
 */
package com.obnevio.ai.talk.vm;

import androidx.arch.core.util.Function;

import com.obnevio.ai.talk.util.TalkAIPreferences;

import app.state.GrantStatus;
import kotlin.Pair;

public final class GrantStateMapper implements Function {

    public static final GrantStateMapper INSTANCE = new GrantStateMapper();

    private GrantStateMapper() {
    }

    @Override
    public final Object apply(Object input) {
        GrantStatus status = (GrantStatus) ((Pair) input).component1();
        // Only GRANTED splits further, by the submit-analysis preference; every other status, null
        // included, becomes NOT_GRANT.
        if (status == GrantStatus.GRANTED) {
            if (TalkAIPreferences.INSTANCE.getSubmitAnalysisTag()) {
                return TalkAiGrantViewModel.GrantState.AnalysisInProgress;
            }
            return TalkAiGrantViewModel.GrantState.GRANTED;
        }
        return TalkAiGrantViewModel.GrantState.NOT_GRANT;
    }
}
