/*
 * A list row that shows one account's avatar, name, email, checked mark and business badge. The
 * three-argument constructor reads the starting values from styled attributes, inflates the row
 * layout, binds the child views and calls refresh(). The setters only store values, so a change
 * appears only after refresh() runs again and reads the fields and the current account.
 */
package com.obnevio.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.UserInfoManager
import java.util.logging.Logger

class AccountItemComponent : FrameLayout {

    private lateinit var avatarIv: AvatarImageView
    private lateinit var nameLayout: LinearLayout
    private lateinit var nameTv: TextView
    private lateinit var emailTv: TextView
    private lateinit var checkedIv: ImageView
    private lateinit var badgeIv: ImageView

    private var name: String? = null
    private var email: String? = null
    private var checked = false
    private var business = false

    var isChecked: Boolean
        get() = checked
        set(value) {
            checked = value
        }

    public var mName: String?
        get() = name
        set(value) {
            name = value
        }

    public fun setMAvatar(bitmap: String?) {

    }

    public var mEmail: String?
        get() = email
        set(param) {
            email = param
        }

    /**
     * Business decides the China-account avatar source, the badge and the name's left margin, all
     * applied in refresh().
     */
    fun setBusiness(business: Boolean) {
        this.business = business
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Views are inflated and bound only when attrs is non-null. A row built with the one-argument
     * constructor has unbound lateinit views, so calling refresh() on it fails.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        Logger.getLogger("AccountItemComponent")
        if (attrs != null) {
            val typeArray = context.obtainStyledAttributes(attrs, AndroidUtils.accountAttrs)
            typeArray.getString(0)
            // Indices point into AndroidUtils.accountAttrs: 4 is the name, 2 the email, 1 checked
            // and 3 business. Both booleans default to false.
            name = typeArray.getString(4)
            email = typeArray.getString(2)
            checked = typeArray.getBoolean(1, false)
            business = typeArray.getBoolean(3, false)

            val from = LayoutInflater.from(context)
            from.inflate(R.layout.mime_account_list_item, this, true)
            avatarIv = findViewById(R.id.mime_item_account_avatar)
            nameLayout = findViewById(R.id.mime_item_middle)
            nameTv = findViewById(R.id.mime_item_account_name)
            emailTv = findViewById(R.id.mime_item_account_email)
            checkedIv = findViewById(R.id.mime_item_account_checked)
            badgeIv = findViewById(R.id.mime_item_account_avatar_badge)

            refresh()
            typeArray.recycle()
        }
    }

    fun refresh() {
        val avatarUrl: String?
        if(com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()){
            avatarUrl = if (business) {
                AccountUtils.accountManager().account.info.photoUrl
            } else {
                UserInfoManager.getInstance().avatarUrl
            }
        }else{
            avatarUrl = AccountUtils.accountManager().account.info.photoUrl

        }


        avatarIv.loadAvatar(avatarUrl)
        nameTv.text = name
        emailTv.text = email
        // INVISIBLE keeps the checked mark's space, while GONE frees the badge's space.
        checkedIv.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        badgeIv.visibility = if (business) View.VISIBLE else View.GONE
        // The cast requires nameLayout's parent to be a ConstraintLayout. Business rows get a left
        // margin of 0 and other rows ui_18_dp. Top and bottom are ui_17_dp and right is 0.
        val params = nameLayout.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(if (business) {
            0
        } else {
            resources.getDimensionPixelSize(R.dimen.ui_18_dp)
        }, resources.getDimensionPixelSize(R.dimen.ui_17_dp), 0, resources.getDimensionPixelSize(R.dimen.ui_17_dp))
        nameLayout.layoutParams = params
    }

}
