/*
 * Shows and stores recording preferences: a real-time transcription switch, plus language and
 * translation spinners backed by string-array resources. onCreate loads stored values from a
 * private preference file and preselects matching spinner entries. The switch updates a field at
 * once, but spinner choices are read only when saving. Saving happens on back press and on the
 * toolbar up button.
 */
package com.obnevio.record.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obnevio.R

class RecordingSettingsActivity : AppCompatActivity() {
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var switchRealTimeTranscription: Switch
    private lateinit var spinnerLanguage: Spinner
    private lateinit var spinnerTranslate: Spinner

    /**
     * Overwritten in onCreate; the same defaults apply there when a key is absent.
     */
    private var realtimeTranscription: Boolean = true
    private var language: String = "普通话"
    private var translate: String = "不翻译"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording_settings)

        // saveSettings writes this same file, so the key names used in both places must match.
        sharedPreferences = getSharedPreferences("recording_settings", Context.MODE_PRIVATE)

        // 设置Toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "录音设置"

        switchRealTimeTranscription = findViewById(R.id.switch_realtime_transcription)
        spinnerLanguage = findViewById(R.id.spinner_language)

        val languageAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.recording_languages,
            android.R.layout.simple_spinner_item
        )
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLanguage.adapter = languageAdapter

        spinnerTranslate = findViewById(R.id.spinner_translate)
        val translateAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.recording_translate_options,
            android.R.layout.simple_spinner_item
        )
        translateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerTranslate.adapter = translateAdapter

        // 读取保存的设置
        realtimeTranscription = sharedPreferences.getBoolean("realtime_transcription", true)
        // getString is nullable, so the elvis repeats the default.
        language = sharedPreferences.getString("language", "普通话") ?: "普通话"
        translate = sharedPreferences.getString("translate", "不翻译") ?: "不翻译"

        // 初始化输入值
        switchRealTimeTranscription.isChecked = realtimeTranscription

        // Matches the stored label against the same array the adapter uses. An unknown label gives
        // -1 and leaves the first entry selected.
        resources.getStringArray(R.array.recording_languages).indexOf(language).apply {
            if (this >= 0) {
                spinnerLanguage.setSelection(this)
            }
        }

        resources.getStringArray(R.array.recording_translate_options).indexOf(translate).apply {
            if (this >= 0) {
                spinnerTranslate.setSelection(this)
            }
        }

        // Registered after isChecked is set, so the initial assignment does not fire the listener.
        switchRealTimeTranscription.setOnCheckedChangeListener { buttonView, isChecked ->
            onRealtimeSwitchChanged(buttonView, isChecked)
        }
    }

    /**
     * Saves before the default back handling, which normally finishes the activity.
     */
    override fun onBackPressed() {
        saveSettings()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            saveSettings()
            finish() // 直接结束当前Activity
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onRealtimeSwitchChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        realtimeTranscription = isChecked
    }

    /**
     * Spinner labels are read only here. apply writes asynchronously, and the toast appears on
     * every save, even when nothing changed.
     */
    private fun saveSettings() {
        language = spinnerLanguage.selectedItem.toString()
        translate = spinnerTranslate.selectedItem.toString()

        val editor = sharedPreferences.edit()
        editor.putBoolean("realtime_transcription", realtimeTranscription)
        editor.putString("language", language)
        editor.putString("translate", translate)
        editor.apply()

        Toast.makeText(this, "保存成功，下次记录语音速记时生效。", Toast.LENGTH_SHORT).show()
    }
}
