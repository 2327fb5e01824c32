package com.evernote.note.viewmodel

import androidx.lifecycle.ViewModel

//笔记状态管理类
class NoteStatusViewModel: ViewModel() {

}
