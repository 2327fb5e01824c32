package com.obnevio.peltelio.ai.viewmodel

import androidx.annotation.Keep

@Keep
interface AIEvent
