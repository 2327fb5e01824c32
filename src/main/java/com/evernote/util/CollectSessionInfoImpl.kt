package com.evernote.util

import com.evernote.android.collect.session.CollectSessionInfo

/** The application's CollectSessionInfo, made by Evernote.createCollectSessionInfo(). */
class CollectSessionInfoImpl : CollectSessionInfo
