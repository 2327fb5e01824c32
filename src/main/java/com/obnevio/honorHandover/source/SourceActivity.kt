/*
 * Empty AppCompatActivity that only runs the base onCreate and holds no handover logic.
 */
package com.obnevio.honorHandover.source

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SourceActivity : AppCompatActivity() {

    // 1、供应端-源Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
