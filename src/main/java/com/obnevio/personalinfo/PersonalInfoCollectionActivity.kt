/*
 * Shows a fixed list of collected personal-information items and opens a detail screen for the
 * tapped one. The list starts with a divider and groups its items under three section headers:
 * basic, device and usage. The rows are built in code, so their order here is the order on screen.
 * The tapped item is passed to PersonalInfoDetailActivity as its enum name under EXTRA_ITEM. The
 * detail screen turns that name back into a PersonalInfoItem with valueOf, so the two screens must
 * share the same enum names.
 */
package com.obnevio.personalinfo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.workspace.create.DispatchingClickListener
import com.obnevio.R

class PersonalInfoCollectionActivity : BetterFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info_collection)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.personal_info_collection_title)
        // Toolbar navigation clicks go to a DispatchingClickListener built from this activity and
        // the code 11.
        toolbar.setNavigationOnClickListener(DispatchingClickListener(this, 11))

        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        // The trailing lambda is the adapter's row-click callback. It receives the tapped item,
        // whose name becomes the EXTRA_ITEM string of the launched detail screen.
        list.adapter = PersonalInfoAdapter(
            rows = listOf(
                DetailListItem.Divider,
                DetailListItem.SectionHeader(R.string.personal_info_basic_section),
                DetailListItem.ItemEntry(PersonalInfoItem.AVATAR),
                DetailListItem.ItemEntry(PersonalInfoItem.NICKNAME),
                DetailListItem.ItemEntry(PersonalInfoItem.INTRODUCTION),
                DetailListItem.ItemEntry(PersonalInfoItem.PHONE),
                DetailListItem.ItemEntry(PersonalInfoItem.EMAIL),
                DetailListItem.SectionHeader(R.string.personal_info_device_section),
                DetailListItem.ItemEntry(PersonalInfoItem.LOGGED_DEVICES),
                DetailListItem.ItemEntry(PersonalInfoItem.ANDROID_ID),
                DetailListItem.ItemEntry(PersonalInfoItem.OAID),
                DetailListItem.ItemEntry(PersonalInfoItem.BLUETOOTH_MAC),
                DetailListItem.SectionHeader(R.string.personal_info_usage_section),
                DetailListItem.ItemEntry(PersonalInfoItem.NOTE_CONTENT),
                DetailListItem.ItemEntry(PersonalInfoItem.LOCATION)
            )
        ) { item ->
            startActivity(
                Intent(this, PersonalInfoDetailActivity::class.java)
                    .putExtra(PersonalInfoDetailActivity.EXTRA_ITEM, item.name)
            )
        }
    }

    /**
     * Returns true for the base activity's pin-lock check.
     */
    override fun isPinLockable(): Boolean = true
}
