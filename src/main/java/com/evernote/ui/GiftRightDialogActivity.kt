/*
 * Shows an activity listing the rights that come with one GiftType, plus a close, upgrade or jump
 * control chosen by a second enum. Callers build the launch Intent through the companion, which
 * stores both enums as Serializable extras. onCreate reads them back, falling back to
 * GIFT_TYPE_SCAN and SHOW_CLOSE, inflates that gift's header layout into rl_content, and hands the
 * matching row table to a RecyclerView. GiftRightAdapter picks the item layout from the same
 * numeric type, and GiftRightViewHolder renders each (name, value) pair, showing a mark icon
 * instead of text when the value is 0. The jump control delegates to OpenPackageAction.
 */
package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.GiftRightDialogActivity.GiftType.*
import com.obnevio.R

class GiftRightDialogActivity : BetterFragmentActivity() {

    /**
     * Selects which action controls appear; onCreate maps each value to a visibility set for
     * gift_close_top, gift_close_bottom, tv_upgrade and tv_jump.
     */
    enum class GiftButtonType {
        SHOW_CLOSE,
        SHOW_UPGRADE,
        /**
         * onCreate downgrades this to SHOW_CLOSE for GIFT_TYPE_EVER_MIND; for every other gift it
         * shows tv_jump, which runs OpenPackageAction.
         */
        SHOW_JUMP, //权益跳转，下载
    }

    /**
     * Dispatch in onCreate and GiftRightAdapter compares the type ints, not the constants, so
     * every type value must stay distinct. giftNameRes fills the jump button text, and packageName
     * is what OpenPackageAction hands on.
     */
    enum class GiftType(val type: Int, val url: String, val giftNameRes: Int, val packageName: String) {
        /**
         * Empty packageName, so OpenPackageAction does nothing for this gift.
         */
        GIFT_TYPE_SCAN(1, "", R.string.gift_name_scannable, "com.obnevio.scannable"),
        GIFT_TYPE_VERSE_PRO(
            2,
            "https://verse.example/product/?key=ebcc-verse_yxmember_mobile",
            R.string.gift_name_verse,
            "com.obnevio.verse"
        ),
        GIFT_TYPE_TASK(
            3,
            "https://a.app.qq.com/o/simple.jsp?pkgname=com.obnevio.evertask",
            R.string.gift_name_ever_task,
            "com.obnevio.evertask"
        ),
        /**
         * Shares url, giftNameRes and packageName with GIFT_TYPE_VERSE_PRO; only type 4 sets it
         * apart, and that selects the svip layouts and svipRows.
         */
        GIFT_TYPE_VERSE_SVIP(
            4,
            "https://verse.example/product/?key=ebcc-verse_yxmember_mobile",
            R.string.gift_name_verse,
            "com.obnevio.verse"
        ),
        GIFT_TYPE_NOTE_IT(
            5,
            "https://a.app.qq.com/o/simple.jsp?pkgname=com.obnevio.lightnote",
            R.string.gift_name_note_it,
            "com.obnevio.lightnote"
        ),
        /**
         * Empty packageName as with GIFT_TYPE_SCAN, which is why onCreate never shows the jump
         * control for this gift.
         */
        GIFT_TYPE_EVER_MIND(6, "", R.string.gift_name_ever_mind, ""),
        GIFT_TYPE_COLLECTION(
            7,
            "https://a.app.qq.com/o/simple.jsp?pkgname=com.obnevio.kollector",
            R.string.gift_name_collection,
            "com.obnevio.kollector"
        )
    }

    /**
     * Returns false for every gift type and button mode; the effect of this flag is decided by the
     * base activity.
     */
    override fun isPinLockable(): Boolean = false

    /**
     * Named companion: Kotlin callers write GiftRightDialogActivity.createIntent, while Java
     * callers go through GiftIntentFactory. It also owns the per-gift row tables.
     */
    companion object GiftIntentFactory {
        /**
         * Shortcut for buildIntent with SHOW_CLOSE, which leaves only the bottom close button
         * visible.
         */
        fun createIntent(context: Context?, type: GiftType): Intent {
            return buildIntent(context, type, GiftButtonType.SHOW_CLOSE)
        }

        /**
         * The keys "gift_type" and "gift_btn_type" must match the ones onCreate reads. Both enums
         * travel as Serializable extras, and the receiving side treats an absent or foreign value
         * as GIFT_TYPE_SCAN or SHOW_CLOSE.
         */
        fun buildIntent(context: Context?, type: GiftType, giftBtnType: GiftButtonType): Intent {
            val intent = Intent(context, GiftRightDialogActivity::class.java)
            intent.putExtra("gift_type", type)
            intent.putExtra("gift_btn_type", giftBtnType)
            return intent
        }

        // 每项为 (名称字符串, 数值字符串)，数值为 0 时显示标记图标
        private val taskRows = arrayOf(
            Pair(R.string.gift_task_name_1, R.string.gift_task_value_1),
            Pair(R.string.gift_task_name_2, R.string.gift_task_value_2),
            Pair(R.string.gift_task_name_3, 0),
            Pair(R.string.gift_task_name_4, 0),
            Pair(R.string.gift_task_name_5, 0),
            Pair(R.string.gift_task_name_6, 0),
            Pair(R.string.gift_task_name_7, 0),
            Pair(R.string.gift_task_name_8, 0),
            Pair(R.string.gift_task_name_9, 0),
            Pair(R.string.gift_task_name_10, 0),
            Pair(R.string.gift_task_name_11, 0),
            Pair(R.string.gift_task_name_12, R.string.gift_task_value_12),
            Pair(R.string.gift_task_name_13, R.string.gift_task_value_13),
            Pair(R.string.gift_task_name_14, 0),
            Pair(R.string.gift_task_name_15, 0)
        )

        /**
         * Row order is display order, because the adapter binds rows[position] directly. A second
         * element of 0 works as a "no value" marker, since Android never assigns 0 as a resource
         * id. Here 11 rows: rows 4 to 7 show value text, and the others show the mark.
         */
        private val scanRows = arrayOf(
            Pair(R.string.gift_scan_name_1, 0),
            Pair(R.string.gift_scan_name_2, 0),
            Pair(R.string.gift_scan_name_3, 0),
            Pair(R.string.gift_scan_name_4, R.string.gift_scan_value_4),
            Pair(R.string.gift_scan_name_5, R.string.gift_scan_value_5),
            Pair(R.string.gift_scan_name_6, R.string.gift_scan_value_6),
            Pair(R.string.gift_scan_name_7, R.string.gift_scan_value_7),
            Pair(R.string.gift_scan_name_8, 0),
            Pair(R.string.gift_scan_name_9, 0),
            Pair(R.string.gift_scan_name_10, 0),
            Pair(R.string.gift_scan_name_11, 0)
        )

        /**
         * 31 rows. The names skip 13, so position 12 (zero-based) shows gift_svip_name_14. Only
         * rows 3 to 7 and 12 carry value text.
         */
        private val svipRows = arrayOf(
            Pair(R.string.gift_svip_name_1, 0),
            Pair(R.string.gift_svip_name_2, 0),
            Pair(R.string.gift_svip_name_3, R.string.gift_svip_value_3),
            Pair(R.string.gift_svip_name_4, R.string.gift_svip_value_4),
            Pair(R.string.gift_svip_name_5, R.string.gift_svip_value_5),
            Pair(R.string.gift_svip_name_6, R.string.gift_svip_value_6),
            Pair(R.string.gift_svip_name_7, R.string.gift_svip_value_7),
            Pair(R.string.gift_svip_name_8, 0),
            Pair(R.string.gift_svip_name_9, 0),
            Pair(R.string.gift_svip_name_10, 0),
            Pair(R.string.gift_svip_name_11, 0),
            Pair(R.string.gift_svip_name_12, R.string.gift_svip_value_12),
            Pair(R.string.gift_svip_name_14, 0),
            Pair(R.string.gift_svip_name_15, 0),
            Pair(R.string.gift_svip_name_16, 0),
            Pair(R.string.gift_svip_name_17, 0),
            Pair(R.string.gift_svip_name_18, 0),
            Pair(R.string.gift_svip_name_19, 0),
            Pair(R.string.gift_svip_name_20, 0),
            Pair(R.string.gift_svip_name_21, 0),
            Pair(R.string.gift_svip_name_22, 0),
            Pair(R.string.gift_svip_name_23, 0),
            Pair(R.string.gift_svip_name_24, 0),
            Pair(R.string.gift_svip_name_25, 0),
            Pair(R.string.gift_svip_name_26, 0),
            Pair(R.string.gift_svip_name_27, 0),
            Pair(R.string.gift_svip_name_28, 0),
            Pair(R.string.gift_svip_name_29, 0),
            Pair(R.string.gift_svip_name_30, 0),
            Pair(R.string.gift_svip_name_31, 0),
            Pair(R.string.gift_svip_name_32, 0)
        )

        /**
         * 23 rows: rows 1 to 5 and row 9 carry value text, and the rest show the mark.
         */
        private val verseProRows = arrayOf(
            Pair(R.string.gift_verspro_name_1, R.string.gift_verspro_value_1),
            Pair(R.string.gift_verspro_name_2, R.string.gift_verspro_value_2),
            Pair(R.string.gift_verspro_name_3, R.string.gift_verspro_value_3),
            Pair(R.string.gift_verspro_name_4, R.string.gift_verspro_value_4),
            Pair(R.string.gift_verspro_name_5, R.string.gift_verspro_value_5),
            Pair(R.string.gift_verspro_name_6, 0),
            Pair(R.string.gift_verspro_name_7, 0),
            Pair(R.string.gift_verspro_name_8, 0),
            Pair(R.string.gift_verspro_name_9, R.string.gift_verspro_value_9),
            Pair(R.string.gift_verspro_name_10, 0),
            Pair(R.string.gift_verspro_name_11, 0),
            Pair(R.string.gift_verspro_name_12, 0),
            Pair(R.string.gift_verspro_name_13, 0),
            Pair(R.string.gift_verspro_name_14, 0),
            Pair(R.string.gift_verspro_name_15, 0),
            Pair(R.string.gift_verspro_name_16, 0),
            Pair(R.string.gift_verspro_name_17, 0),
            Pair(R.string.gift_verspro_name_18, 0),
            Pair(R.string.gift_verspro_name_19, 0),
            Pair(R.string.gift_verspro_name_20, 0),
            Pair(R.string.gift_verspro_name_21, 0),
            Pair(R.string.gift_verspro_name_22, 0),
            Pair(R.string.gift_verspro_name_23, 0)
        )

        /**
         * 11 rows: rows 3 to 5 and row 11 carry value text.
         */
        private val noteItRows = arrayOf(
            Pair(R.string.gift_note_it_name_1, 0),
            Pair(R.string.gift_note_it_name_2, 0),
            Pair(R.string.gift_note_it_name_3, R.string.gift_note_it_value_3),
            Pair(R.string.gift_note_it_name_4, R.string.gift_note_it_value_4),
            Pair(R.string.gift_note_it_name_5, R.string.gift_note_it_value_5),
            Pair(R.string.gift_note_it_name_6, 0),
            Pair(R.string.gift_note_it_name_7, 0),
            Pair(R.string.gift_note_it_name_8, 0),
            Pair(R.string.gift_note_it_name_9, 0),
            Pair(R.string.gift_note_it_name_10, 0),
            Pair(R.string.gift_note_it_name_11, R.string.gift_scan_value_5)
        )

        /**
         * 11 rows: the first four carry value text, and rows 5 to 11 show the mark.
         */
        private val collectionRows = arrayOf(
            Pair(R.string.gift_collection_name_1, R.string.gift_collection_value_1),
            Pair(R.string.gift_collection_name_2, R.string.gift_collection_value_2),
            Pair(R.string.gift_collection_name_3, R.string.gift_collection_value_3),
            Pair(R.string.gift_collection_name_4, R.string.gift_collection_value_4),
            Pair(R.string.gift_collection_name_5, 0),
            Pair(R.string.gift_collection_name_6, 0),
            Pair(R.string.gift_collection_name_7, 0),
            Pair(R.string.gift_collection_name_8, 0),
            Pair(R.string.gift_collection_name_9, 0),
            Pair(R.string.gift_collection_name_10, 0),
            Pair(R.string.gift_collection_name_11, 0)
        )

        /**
         * 10 rows: rows 1, 2, 8 and 9 carry value text.
         */
        private val everMindRows = arrayOf(
            Pair(R.string.gift_ever_mind_name_1, R.string.gift_ever_mind_value_1),
            Pair(R.string.gift_ever_mind_name_2, R.string.gift_ever_mind_value_2),
            Pair(R.string.gift_ever_mind_name_3, 0),
            Pair(R.string.gift_ever_mind_name_4, 0),
            Pair(R.string.gift_ever_mind_name_5, 0),
            Pair(R.string.gift_ever_mind_name_6, 0),
            Pair(R.string.gift_ever_mind_name_7, 0),
            Pair(R.string.gift_ever_mind_name_8, R.string.gift_ever_mind_value_8),
            Pair(R.string.gift_ever_mind_name_9, R.string.gift_ever_mind_value_9),
            Pair(R.string.gift_ever_mind_name_10, 0)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // getSerializableExtra yields null when the extra is missing. The is-check then leaves the
        // GIFT_TYPE_SCAN default in place, and it does the same when another Serializable was
        // stored under the key.
        val tmp = intent.getSerializableExtra("gift_type")
        var gift: GiftType = GIFT_TYPE_SCAN

        if (tmp is GiftType) {
            gift = tmp
        }

        // Same fallback: an absent or wrong-typed extra means SHOW_CLOSE.
        val giftBtnTypeTmp = intent.getSerializableExtra("gift_btn_type")
        var giftBtnType = GiftButtonType.SHOW_CLOSE
        if (giftBtnTypeTmp is GiftButtonType) {
            giftBtnType = giftBtnTypeTmp
        }

        // dialog_gift is the shared shell; its rl_content receives exactly one gift-specific
        // layout below.
        setContentView(R.layout.dialog_gift)
        // Each of the seven GiftType values has a branch, so any gift that reaches here gets one
        // header layout and one list.
        if (gift.type == GIFT_TYPE_SCAN.type) {
            // Inflating against rl_content with attachToRoot false gives the child RelativeLayout
            // params from its XML; addView then attaches it once. Passing true and also calling
            // addView would add the view twice.
            findViewById<RelativeLayout>(R.id.rl_content).addView(
                LayoutInflater.from(this).inflate(
                    R.layout.dialog_gift_right_scan,
                    findViewById<RelativeLayout>(R.id.rl_content),
                    false
                ),
            )
            // Runs after addView, so a recyclerView declared inside the inflated child is already
            // in the hierarchy for findViewById. The type passed must belong to the same gift as
            // the table, since the adapter picks the item layout from it.
            setupList(GIFT_TYPE_SCAN.type, scanRows)
        } else if (gift.type == GIFT_TYPE_VERSE_PRO.type) {
            findViewById<RelativeLayout>(R.id.rl_content).addView(
                LayoutInflater.from(this).inflate(
                    R.layout.dialog_gift_right_verse_pro,
                    findViewById<RelativeLayout>(R.id.rl_content),
                    false
                ),
            )
            setupList(GIFT_TYPE_VERSE_PRO.type, verseProRows)
        } else if (gift.type == GIFT_TYPE_TASK.type) {
            findViewById<RelativeLayout>(R.id.rl_content).addView(
                LayoutInflater.from(this).inflate(
                    R.layout.dialog_gift_right_task,
                    findViewById<RelativeLayout>(R.id.rl_content),
                    false
                ),
            )
            setupList(GIFT_TYPE_TASK.type, taskRows)
        } else if (gift.type == GIFT_TYPE_VERSE_SVIP.type) {
            findViewById<RelativeLayout>(R.id.rl_content).addView(
                LayoutInflater.from(this).inflate(
                    R.layout.dialog_gift_right_verse_svip,
                    findViewById<RelativeLayout>(R.id.rl_content),
                    false
                ),
            )
            setupList(GIFT_TYPE_VERSE_SVIP.type, svipRows)
        } else if (gift.type == GIFT_TYPE_NOTE_IT.type) {
            findViewById<RelativeLayout>(R.id.rl_content).addView(
                LayoutInflater.from(this).inflate(
                    R.layout.dialog_gift_right_note_it,
                    findViewById<RelativeLayout>(R.id.rl_content),
                    false
                ),
            )
            setupList(GIFT_TYPE_NOTE_IT.type, noteItRows)
        } else if (gift.type == GIFT_TYPE_EVER_MIND.type) {
            findViewById<RelativeLayout>(R.id.rl_content).addView(
                LayoutInflater.from(this).inflate(
                    R.layout.dialog_gift_right_ever_mind,
                    findViewById<RelativeLayout>(R.id.rl_content),
                    false
                ),
            )
            // The adapter checks EVER_MIND after COLLECTION, unlike this chain; because the type
            // values are distinct, the order makes no difference.
            setupList(GIFT_TYPE_EVER_MIND.type, everMindRows)
        } else if (gift.type == GIFT_TYPE_COLLECTION.type) {
            findViewById<RelativeLayout>(R.id.rl_content).addView(
                LayoutInflater.from(this).inflate(
                    R.layout.dialog_gift_right_collection,
                    findViewById<RelativeLayout>(R.id.rl_content),
                    false
                ),
            )
            setupList(GIFT_TYPE_COLLECTION.type, collectionRows)
        }

        // ever mind 的跳转按钮改为只显示关闭按钮
        val giftBtnType2 = if (gift == GiftType.GIFT_TYPE_EVER_MIND && giftBtnType == GiftButtonType.SHOW_JUMP) {
            // With its empty packageName, OpenPackageAction would neither open anything nor finish
            // for this gift. It therefore gets the close-only layout instead of a jump control.
            GiftButtonType.SHOW_CLOSE
        } else {
            giftBtnType
        }
        //显示标志位
        when (giftBtnType2) {
            // Only the two close icons are set here. tv_upgrade and tv_jump keep whatever
            // visibility the inflated layouts declare.
            GiftButtonType.SHOW_CLOSE -> {
                // Safe calls throughout: if a layout lacks one of these ids, that line is skipped
                // instead of throwing.
                findViewById<ImageView>(R.id.gift_close_top)?.visibility = View.GONE
                findViewById<ImageView>(R.id.gift_close_bottom)?.visibility = View.VISIBLE
            }

            // Upgrade mode swaps the bottom close icon for the top one and shows tv_upgrade.
            GiftButtonType.SHOW_UPGRADE -> {
                findViewById<TextView>(R.id.tv_upgrade)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.gift_close_top)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.gift_close_bottom)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_upgrade)?.setOnClickListener {
                    // 升级
                    val intent = ActionBarUtil.getUpgradePageIntent(this@GiftRightDialogActivity)
                    intent.putExtra(ActionBarUtil.CHOOSE_R_TYPE, ActionBarUtil.CHOOSE_R_TYPE_R2)
                    intent.putExtra(ActionBarUtil.CHOOSE_R_INDEX, 1)
                    intent.putExtra(ActionBarUtil.FROM_TYPE, false)
                    startActivity(intent)
                    // Finishing after startActivity means that backing out of the upgrade page
                    // does not return to this screen.
                    finish()
                }
            }

            // Jump mode is only reached for gifts other than GIFT_TYPE_EVER_MIND, after the
            // downgrade above.
            GiftButtonType.SHOW_JUMP -> {
                findViewById<ImageView>(R.id.gift_close_top)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.gift_close_bottom)?.visibility = View.GONE
                // click_download is a format string, and the gift's display name is its argument.
                // For example, GIFT_TYPE_TASK substitutes the text of gift_name_ever_task.
                findViewById<TextView>(R.id.tv_jump)?.text =
                    resources.getString(R.string.click_download, resources.getString(gift.giftNameRes).toString())
                findViewById<TextView>(R.id.tv_jump)?.visibility = View.VISIBLE
                // Each tap builds a new OpenPackageAction. With a non-empty packageName it calls
                // AppNotifyHelper.openMarketDetail and finishes this activity; with an empty one
                // the tap does nothing.
                findViewById<TextView>(R.id.tv_jump)?.setOnClickListener {
                    OpenPackageAction(this, gift).invoke()
                }
            }
        }
        // Both close icons get finish listeners in every mode; a GONE view cannot be tapped, so
        // only the visible one acts.
        findViewById<ImageView>(R.id.gift_close_top)?.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.gift_close_bottom)?.setOnClickListener { finish() }
    }

    /**
     * Attaches the adapter and a vertical LinearLayoutManager to the activity's recyclerView.
     * giftType must be the type of the gift whose rows are passed.
     */
    private fun setupList(giftType: Int, rows: Array<Pair<Int, Int>>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = GiftRightAdapter(giftType, rows)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Uses a single view type: every row gets the item layout chosen from giftType, and rows is
     * read only by index.
     */
    class GiftRightAdapter(private val giftType: Int, private val rows: Array<Pair<Int, Int>>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The same type-to-layout chain as onCreate, this time choosing the item layout for
            // every row.
            return if (giftType == GIFT_TYPE_SCAN.type) {
                GiftRightViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.gift_right_scan_item,
                        parent,
                        false
                    )
                )
            } else if (giftType == GIFT_TYPE_VERSE_PRO.type) {
                GiftRightViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.gift_right_verse_pro_item,
                        parent,
                        false
                    )
                )
            } else if (giftType == GIFT_TYPE_TASK.type) {
                GiftRightViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.gift_right_task_item,
                        parent,
                        false
                    )
                )
            } else if (giftType == GIFT_TYPE_VERSE_SVIP.type) {
                GiftRightViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.gift_right_verse_svip_item,
                        parent,
                        false
                    )
                )
            } else if (giftType == GIFT_TYPE_NOTE_IT.type) {
                GiftRightViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.gift_right_note_it_item,
                        parent,
                        false
                    )
                )
            } else if (giftType == GIFT_TYPE_COLLECTION.type) {
                GiftRightViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.gift_right_collection_item,
                        parent,
                        false
                    )
                )
            } else if (giftType == GIFT_TYPE_EVER_MIND.type) {
                GiftRightViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.gift_right_ever_mind_item,
                        parent,
                        false
                    )
                )
            } else {
                // Reached only for a type outside the seven GiftType values. It throws when the
                // first row is created, not when the adapter is constructed.
                throw IllegalArgumentException("giftType is not valid")
            }
        }

        override fun getItemCount(): Int {
            // An empty rows array gives an empty list. onCreateViewHolder, including its throw, is
            // then never called.
            return rows.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever returns GiftRightViewHolder.
            val giftHolder = holder as GiftRightViewHolder
            giftHolder.bind(rows[position])
        }
    }

    /**
     * Every item layout must contain right_name, right_value and right_mark. The properties are
     * non-null types, so a missing id fails as soon as the holder is constructed.
     */
    class GiftRightViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = itemView.findViewById(R.id.right_name)
        private val valueView: TextView = itemView.findViewById(R.id.right_value)
        private val markView: ImageView = itemView.findViewById(R.id.right_mark)

        /**
         * first is the name string resource. second is the value string resource, or 0 for "no
         * value", in which case the mark icon shows and the value text is cleared.
         */
        fun bind(item: Pair<Int, Int>) {
            nameView.setText(item.first)
            // Both branches set both views because holders are recycled. For example, a holder
            // that last showed scan row 4 with value text and is reused for scan row 1 (value 0)
            // must drop the old text and show the mark.
            if (item.second == 0) {
                markView.visibility = View.VISIBLE
                valueView.text = ""
            } else {
                markView.visibility = View.GONE
                valueView.setText(item.second)
            }
        }
    }
}
