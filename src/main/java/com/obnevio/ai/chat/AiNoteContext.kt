/*
 * Declares an empty class with no members or state.
 */
package com.obnevio.ai.chat

class AiNoteContext
