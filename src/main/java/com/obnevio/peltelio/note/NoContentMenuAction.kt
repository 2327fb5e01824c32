/*
 * Opens the AI assistant with no scenario, using a context built from the menu items stored under
 * the fixed "aiNoContentMenu" key.
 */
package com.obnevio.peltelio.note

import aicontext.AiContextFactory
import app.functional.NullaryFunction
import com.obnevio.peltelio.ai.utils.AiAssistantMenuUtil

internal class NoContentMenuAction(private val fragment: PelteLioFragment) : NullaryFunction<Unit> {
	override operator fun invoke() {
		val noContentMenuItems = AiAssistantMenuUtil.getMenuItems(
			"aiNoContentMenu"
		)
		val context = AiContextFactory.create(fragment, noContentMenuItems)
		fragment.openAiAssistantFromScenario(null, context, null)
	}

}
