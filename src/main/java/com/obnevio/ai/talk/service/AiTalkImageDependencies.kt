package com.obnevio.ai.talk.service

/**
 * The image side of what the application hands the editor for the AI talk screen
 * (CeDependencyHolder.imageDeps).
 */
class AiTalkImageDependencies
