package com.evernote.ui.gallery;
