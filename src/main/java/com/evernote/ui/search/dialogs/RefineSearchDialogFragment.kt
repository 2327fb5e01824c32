package com.evernote.ui.search.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evernote.ui.SearchActivity
import com.evernote.ui.SearchActivity.DateParam
import com.evernote.ui.SearchActivity.LocationParam
import com.evernote.ui.SearchActivity.NotebookParam
import com.evernote.ui.search.RefineSearchFragment
import com.obnevio.R

/**
 * The picker of one refine filter, opened from the refine screen's rows. LIST_TYPE says which
 * (the indices of RefineSearchFragment.setFilterValue): 0 tags, 1 notebook, 2 place, 3 dates,
 * 4 to-do, 6 attachments. The arguments carry the current value (NOTEBOOK_GUID, DATE_SPINNER and
 * DATE_VALUE, LOCATION_LAT and LOCATION_LON, SELECTED_STRING_LIST); OK hands the new value to the
 * refine screen, null when nothing is chosen.
 */
class RefineSearchDialogFragment : DialogFragment() {

    /** One entry of a list: the text shown and the value it stands for. */
    private class Choice(val label: String, val value: Any)

    private val listType: Int
        get() = requireArguments().getInt("LIST_TYPE")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setNegativeButton(android.R.string.cancel, null)
        when (listType) {
            0 -> multiChoice(builder, R.string.tags, loadTags().map { Choice(it, it) },
                args.getStringArrayList("SELECTED_STRING_LIST"))
            1 -> notebookChoice(builder, args.getString("NOTEBOOK_GUID"))
            2 -> placeChoice(builder, args.getDouble("LOCATION_LAT"), args.getDouble("LOCATION_LON"),
                args.getString("SELECTED_STRING_LIST"))
            3 -> dateChoice(builder, args.getStringArrayList("DATE_SPINNER"), args.getStringArrayList("DATE_VALUE"))
            4 -> multiChoice(builder, R.string.to_do, listOf(
                Choice(getString(R.string.refine_todo_checked), "todo:true"),
                Choice(getString(R.string.refine_todo_unchecked), "todo:false"),
                Choice(getString(R.string.refine_todo_any), "todo:*")),
                args.getStringArrayList("SELECTED_STRING_LIST"))
            6 -> multiChoice(builder, R.string.attachments, listOf(
                Choice(getString(R.string.refine_attachment_images), "resource:image/*"),
                Choice(getString(R.string.refine_attachment_audio), "resource:audio/*"),
                Choice(getString(R.string.refine_attachment_pdf), "resource:application/pdf"),
                Choice(getString(R.string.refine_attachment_files), "resource:application/*"),
                Choice(getString(R.string.refine_attachment_encrypted), "encryption:")),
                args.getStringArrayList("SELECTED_STRING_LIST"))
        }
        return builder.create()
    }

    /** Hands the chosen value to the refine screen the activity shows. */
    private fun deliver(value: Any?) {
        val refine = (activity as? SearchActivity)?.fragment as? RefineSearchFragment ?: return
        refine.setFilterValue(listType, value)
    }

    /** Several of the choices; their values (strings) are the filter, none chosen gives null. */
    private fun multiChoice(builder: AlertDialog.Builder, title: Int, choices: List<Choice>, selected: List<String>?) {
        val checked = BooleanArray(choices.size) { selected?.contains(choices[it].value) == true }
        builder.setTitle(title)
            .setMultiChoiceItems(choices.map { it.label }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val values = ArrayList<String>()
                choices.forEachIndexed { i, choice -> if (checked[i]) values.add(choice.value as String) }
                deliver(if (values.isEmpty()) null else values)
            }
    }

    /** One of the choices, or none (the first entry); its value is the filter. */
    private fun singleChoice(builder: AlertDialog.Builder, title: Int, choices: List<Choice>, selectedIndex: Int) {
        val labels = (listOf(getString(R.string.none)) + choices.map { it.label }).toTypedArray()
        var checked = selectedIndex + 1
        builder.setTitle(title)
            .setSingleChoiceItems(labels, checked) { _, which -> checked = which }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                deliver(if (checked <= 0) null else choices[checked - 1].value)
            }
    }

    private fun notebookChoice(builder: AlertDialog.Builder, selectedGuid: String?) {
        val notebooks = loadNotebooks()
        singleChoice(builder, R.string.notebooks, notebooks.map { Choice(it.name ?: "", it) },
            notebooks.indexOfFirst { it.guid == selectedGuid })
    }

    /** Created or updated today, yesterday, this week, month or year; several may be chosen. */
    private fun dateChoice(builder: AlertDialog.Builder, spinners: List<String>?, values: List<String>?) {
        val ranges = listOf(
            "day" to R.string.refine_date_today,
            "day-1" to R.string.refine_date_yesterday,
            "week" to R.string.refine_date_week,
            "month" to R.string.refine_date_month,
            "year" to R.string.refine_date_year)
        val choices = ArrayList<Choice>()
        for ((field, fieldLabel) in listOf("created" to R.string.refine_date_created, "updated" to R.string.refine_date_updated)) {
            for ((range, rangeLabel) in ranges) {
                val description = getString(fieldLabel, getString(rangeLabel))
                choices.add(Choice(description, DateParam(field, range, description)))
            }
        }
        val checked = BooleanArray(choices.size) { i ->
            val param = choices[i].value as DateParam
            spinners != null && values != null &&
                spinners.indices.any { spinners[it] == param.spinner && values.getOrNull(it) == param.value }
        }
        builder.setTitle(R.string.dates)
            .setMultiChoiceItems(choices.map { it.label }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val params = ArrayList<DateParam>()
                choices.forEachIndexed { i, choice -> if (checked[i]) params.add(choice.value as DateParam) }
                deliver(if (params.isEmpty()) null else params)
            }
    }

    /**
     * Notes within a radius of here (the device's last known place) or, when a place is already
     * chosen, of that place. 0.0/0.0 means no place chosen.
     */
    private fun placeChoice(builder: AlertDialog.Builder, lat: Double, lon: Double, radius: String?) {
        var latitude = lat
        var longitude = lon
        if (latitude == 0.0 && longitude == 0.0) {
            val here = lastKnownLocation()
            if (here == null) {
                builder.setTitle(R.string.near_here).setMessage(R.string.refine_location_unavailable)
                return
            }
            latitude = here.latitude
            longitude = here.longitude
        }
        val radii = resources.getStringArray(R.array.refine_location_radius).toList()
        singleChoice(builder, R.string.near_here, radii.map { Choice(it, LocationParam(longitude, latitude, it)) },
            radii.indexOf(radius))
    }

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        // The refine screen asks for the location permission before it opens this picker.
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
        return try {
            manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    private fun loadTags(): List<String> {
        val account = (activity as? SearchActivity)?.account ?: return emptyList()
        val tags = ArrayList<String>()
        account.getDatabase().readableDatabase
            .rawQuery("SELECT name FROM tags_table ORDER BY name COLLATE LOCALIZED ASC", null).use { cursor ->
                while (cursor.moveToNext()) {
                    tags.add(cursor.getString(0))
                }
            }
        return tags
    }

    /** The account's notebooks, then the notebooks shared with it (business ones among them). */
    private fun loadNotebooks(): List<NotebookParam> {
        val account = (activity as? SearchActivity)?.account ?: return emptyList()
        val db = account.getDatabase().readableDatabase
        val notebooks = ArrayList<NotebookParam>()
        db.rawQuery("SELECT guid, name FROM notebooks WHERE deleted= 0 AND is_cooperation_space= 0 ORDER BY name COLLATE LOCALIZED ASC", null).use { cursor ->
            while (cursor.moveToNext()) {
                notebooks.add(NotebookParam(cursor.getString(0), cursor.getString(1), false, false))
            }
        }
        val businessId = account.getAccountInfo().getBusinessId()
        db.rawQuery("SELECT guid, share_name, business_id FROM remote_notebooks ORDER BY share_name COLLATE LOCALIZED ASC", null).use { cursor ->
            while (cursor.moveToNext()) {
                val business = !cursor.isNull(2) && cursor.getInt(2) == businessId
                notebooks.add(NotebookParam(cursor.getString(0), cursor.getString(1), true, business))
            }
        }
        return notebooks
    }
}
