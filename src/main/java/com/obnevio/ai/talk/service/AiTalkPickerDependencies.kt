package com.obnevio.ai.talk.service

/**
 * The picker side of what the application hands the editor for the AI talk screen
 * (CeDependencyHolder.pickerDeps).
 */
class AiTalkPickerDependencies
