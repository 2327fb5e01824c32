package com.obnevio.ai.chat

import android.net.Uri
import broadcast.ContentClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import app.image.Note
import notesource.NoteDataSource
import java.io.File
import java.io.IOException

/**
 * 笔记内容来源
 *
 * 将传入的笔记内容保存为 XML 文件，
 * 供 DraftSaver 创建笔记时读取。
 *
 * @param title 笔记标题
 * @param content 笔记正文内容
 */
class PublicNoteDataSource constructor(
    private val title: String,
    private val content: String,
) : NoteDataSource() {

    /**
     * 配置笔记元数据
     *
     * 设置标题和内容类别。
     *
     * @param metaInfo 笔记元数据对象
     */
    override fun configure(metaInfo: MetaInfo?) {
        metaInfo?.let { meta ->
            meta.setTitle(title)
        }
        // Title and SUPER_NOTE class are set only when metaInfo is non-null. A null metaInfo
        // leaves everything unset.
        metaInfo?.contentClass = ContentClass.SUPER_NOTE
    }

    /**
     * 创建笔记内容 URI
     *
     * 执行逻辑：
     * 1. 生成文件名：public_note_{时间戳}.xml
     * 2. 将笔记内容写入文件
     * 3. 返回本地文件 URI
     *
     * @return 笔记内容的本地文件 URI
     */
    @Throws(IOException::class)
    override fun createUri(): Uri {
        // The name uses the current time in milliseconds, so two calls in the same millisecond
        // resolve to the same path.
        val file = File(
            AccountUtils.file().rootDir(),
            "public_note_" + System.currentTimeMillis() + ".xml"
        )

        // A write failure surfaces to the caller as the declared IOException.
        FileUtils2.writeStringToFile(
            file.absolutePath,
            content
        )

        return Uri.fromFile(file)
    }

    /**
     * 获取笔记类型
     *
     * @param note 笔记对象，当前实现不使用此参数
     * @return 固定返回 1
     */
    override fun getType(note: Note?): Int = 1
}
