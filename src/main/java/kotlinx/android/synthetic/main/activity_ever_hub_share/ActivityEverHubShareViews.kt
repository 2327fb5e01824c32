package kotlinx.android.synthetic.main.activity_ever_hub_share

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.R
import com.obnevio.discoveryinxiang.ui.ScrollShareView

// The views of layout activity_ever_hub_share that EverHubShareCardActivity uses, as the Kotlin Android Extensions plugin
// made them for an activity that holds that layout.

inline val Activity.group_article: Group get() = findViewById(R.id.group_article)
inline val Activity.group_article_select: Group get() = findViewById(R.id.group_article_select)
inline val Activity.group_clipper_article: Group get() = findViewById(R.id.group_clipper_article)
inline val Activity.group_own_words: Group get() = findViewById(R.id.group_own_words)
inline val Activity.group_topic_title: Group get() = findViewById(R.id.group_topic_title)
inline val Activity.iv_article: ImageView get() = findViewById(R.id.iv_article)
inline val Activity.iv_article_avatar: AvatarImageView get() = findViewById(R.id.iv_article_avatar)
inline val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
inline val Activity.iv_clipper_article: ImageView get() = findViewById(R.id.iv_clipper_article)
inline val Activity.iv_clipper_article_avatar: AvatarImageView get() = findViewById(R.id.iv_clipper_article_avatar)
inline val Activity.iv_code: ImageView get() = findViewById(R.id.iv_code)
inline val Activity.iv_share_capture: ImageView get() = findViewById(R.id.iv_share_capture)
inline val Activity.scroll_share: ScrollShareView get() = findViewById(R.id.scroll_share)
inline val Activity.tv_article_from: TextView get() = findViewById(R.id.tv_article_from)
inline val Activity.tv_article_from_title: TextView get() = findViewById(R.id.tv_article_from_title)
inline val Activity.tv_article_select_content: TextView get() = findViewById(R.id.tv_article_select_content)
inline val Activity.tv_article_select_title: TextView get() = findViewById(R.id.tv_article_select_title)
inline val Activity.tv_article_title: TextView get() = findViewById(R.id.tv_article_title)
inline val Activity.tv_article_user: TextView get() = findViewById(R.id.tv_article_user)
inline val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
inline val Activity.tv_clipper_article_user: TextView get() = findViewById(R.id.tv_clipper_article_user)
inline val Activity.tv_edit: TextView get() = findViewById(R.id.tv_edit)
inline val Activity.tv_ever_hub_desc: TextView get() = findViewById(R.id.tv_ever_hub_desc)
inline val Activity.tv_ever_hub_title: TextView get() = findViewById(R.id.tv_ever_hub_title)
inline val Activity.tv_own_words: TextView get() = findViewById(R.id.tv_own_words)
inline val Activity.tv_share_user: TextView get() = findViewById(R.id.tv_share_user)
inline val Activity.tv_topic_desc: TextView get() = findViewById(R.id.tv_topic_desc)
inline val Activity.tv_topic_empty: TextView get() = findViewById(R.id.tv_topic_empty)
inline val Activity.tv_topic_title: TextView get() = findViewById(R.id.tv_topic_title)
