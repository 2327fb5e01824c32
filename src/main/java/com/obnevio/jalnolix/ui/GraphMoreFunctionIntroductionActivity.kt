/*
 * Shows a fixed list of graph features, with a back button and a help button. onCreate sets up the
 * RecyclerView with MoreFunctionIntroAdapter over FunctionType entries. Each entry carries a title
 * string and either an icon drawable or a description string, chosen by isHaveIcon. The help
 * button is looked up through viewCache and opens introUrl in WebActivity via the companion's
 * onHelpClicked.
 */
package com.obnevio.jalnolix.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.ViewUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.obnevio.R

class GraphMoreFunctionIntroductionActivity : EvernoteFragmentActivity() {
	val viewCache = mutableMapOf<Int, View>()

	companion object {
		const val DEFAULT_VALUE = 0

		/** The more-function button's click: opens the introduction's help page. */
		fun onHelpClicked(activity: GraphMoreFunctionIntroductionActivity, view: View?) {
			// introUrl is private to the activity, yet readable here because the companion object
			// sits inside the class.
			activity.startActivity(WebActivity.createActivateIntent(activity, Uri.parse(activity.introUrl)))
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_introduction_function_more_graph)
		functionIntroList = findViewById(R.id.function_intro)
		functionIntroList.layoutManager = LinearLayoutManager(this)
		findViewById<ImageView>(R.id.back).setOnClickListener {
			finish()
		}
		// This order is the display order: all seven entries are shown, six with icons and
		// AI_REC_TAG with a text description.
		val functionList = arrayListOf(
			FunctionType.NOTE_NODE,
			FunctionType.NOTE_LINK_DIRECTION,
			FunctionType.NOTE_LINK_BUILD_ED,
			FunctionType.AI_REC_NOTE_LINK,
			FunctionType.QUICK_LINK_REC_NOTE,
			FunctionType.CHOOSE_LINK_DIRECTION,
			FunctionType.AI_REC_TAG
		)
		functionIntroList.adapter = MoreFunctionIntroAdapter(this, functionList)
		// The cache is empty on a first onCreate, so this resolves through findViewById; if the
		// button is missing, the cast below throws.
		var moreFunctionButton = viewCache[R.id.btn_more_function]
		if (moreFunctionButton == null) {
			moreFunctionButton = findViewById(R.id.btn_more_function)
			if (moreFunctionButton != null) {
				viewCache[R.id.btn_more_function] = moreFunctionButton
			}
		}
		(moreFunctionButton as TextView).setOnClickListener { onHelpClicked(this, it) }
	}

	lateinit var functionIntroList: RecyclerView

	class MoreFunctionIntroAdapter(private val context: Context, private val list: ArrayList<FunctionType>) :
		RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		override fun getItemCount(): Int {
			return list.size
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			// The cast holds because onCreateViewHolder only ever creates MoreFunctionIntroHolder.
			val holder = (holder as MoreFunctionIntroHolder)
			val it = list[position]
			holder.functionName.text = context.resources.getString(it.functionNameRes)
			// Both visibilities are set on every bind because holders are recycled. A holder last
			// used for an icon row must hide its icon when reused for AI_REC_TAG.
			if (it.isHaveIcon) {
				holder.functionIcon.visibility = View.VISIBLE
				holder.functionDesc.visibility = View.GONE
				ViewUtils.setImageRes(holder.functionIcon, it.resId)
			} else {
				holder.functionIcon.visibility = View.GONE
				holder.functionDesc.visibility = View.VISIBLE
				holder.functionDesc.text =

					context.resources.getString(it.desRes)
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return MoreFunctionIntroHolder(
				LayoutInflater.from(context).inflate(
					R.layout.item_function_introduction, parent, false
				)
			)
		}

		class MoreFunctionIntroHolder(view: View) : RecyclerView.ViewHolder(view) {
			val functionName: TextView = itemView.findViewById(R.id.function_name)
			val functionIcon: ImageView = itemView.findViewById(R.id.function_icon)
			val functionDesc: TextView = itemView.findViewById(R.id.function_desction)
		}
	}

	/**
	 * resId is read only when isHaveIcon is true and desRes only when it is false, so each entry
	 * fills the other with DEFAULT_VALUE.
	 */
	enum class FunctionType(
		val functionNameRes: Int, val resId: Int, val isHaveIcon: Boolean, val desRes: Int
	) {
		NOTE_NODE(R.string.note_node, R.drawable.ic_note_node, true, DEFAULT_VALUE),
		NOTE_LINK_DIRECTION(
			R.string.note_link_dur,
			R.drawable.ic_note_link_dur,
			true,
			DEFAULT_VALUE
		),
		NOTE_LINK_BUILD_ED(
			R.string.note_link_build,
			R.drawable.ic_note_link_build,
			true,
			DEFAULT_VALUE
		),
		AI_REC_NOTE_LINK(
			R.string.ai_rec_note_link,
			R.drawable.ic_ai_rec_note_link,
			true,
			DEFAULT_VALUE
		),
		QUICK_LINK_REC_NOTE(
			R.string.quick_link_note,
			R.drawable.ic_quick_link_note,
			true,
			DEFAULT_VALUE
		),
		CHOOSE_LINK_DIRECTION(
			R.string.choose_link_dur,
			R.drawable.ic_choose_link_dur,
			true,
			DEFAULT_VALUE
		),
		AI_REC_TAG(R.string.ai_tag, DEFAULT_VALUE, false, R.string.ai_tag_right)
	}

	private val introUrl = "https://help.notes.example/hc/articles/knowledge2/"


	/**
	 * Reports the screen as PIN-lockable to the base activity.
	 */
	override fun isPinLockable() = true


}
