package com.evernote.lifecycle;

import android.content.Intent;

/**
 * Has no members; the only use shown is EventBus's constructor, which ignores it.
 */
abstract class IntentPredicate implements r.a.k0.k_2<Intent>
{
}
