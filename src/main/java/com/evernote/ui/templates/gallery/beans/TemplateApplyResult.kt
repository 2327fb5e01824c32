package com.evernote.ui.templates.gallery.beans

import java.io.Serializable

/**
 * What applying a template made: a note, a notebook, a space or a space notebook (the subclasses).
 * It travels in intents and events, hence Serializable.
 */
abstract class TemplateApplyResult : Serializable
