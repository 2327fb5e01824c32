/*
 * Abstract RxJava predicate over Android Intents that declares no members of its own.
 */
package com.evernote.lifecycle;

import android.content.Intent;

abstract class IntentPredicate implements io.reactivex.functions.Predicate<Intent>
{
}
