/*
 * A suspend hook that takes a show-prompt flag; its body is empty, so calling it has no effect.
 */
package com.obnevio.main.activity

suspend fun MainActivity.showPromptCoroutine(isShowPrompt: Boolean) {

}
