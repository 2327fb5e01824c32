package com.evernote.ui.templates.gallery
