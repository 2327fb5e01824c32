/*
 * Loads the recall setting into both the editable and the saved LiveData, using the default on
 * null, then applies its push flag.
 */
package com.obnevio.noteReview.vm

/**
 * 调用接口获取设置项数据
 */
internal suspend fun NoteReviewSettingVM.recallSettingContinuation() {
    val recallSetting = api.getRecallSetting2()
    settingLiveDataMutable.value = recallSetting ?: defaultRecallSetting
    savedSettingLiveData.value = recallSetting ?: defaultRecallSetting
    setXgPush(recallSetting?.enableXgPush == true)
}
