package com.obnevio.everreccard.helper
