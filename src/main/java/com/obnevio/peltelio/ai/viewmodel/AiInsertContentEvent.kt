/*
 * Carries an AiInsertContent from notifyInsertAiContentToCe to the event flow's collectors.
 */
package com.obnevio.peltelio.ai.viewmodel

import com.evernote.note.composer.richtext.ce.beans.AiInsertContent

class AiInsertContentEvent(val aiInsertContent: AiInsertContent) : AIEvent
