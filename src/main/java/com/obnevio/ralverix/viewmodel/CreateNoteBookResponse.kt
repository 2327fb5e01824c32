package com.obnevio.ralverix.viewmodel

/**
 * 新建笔记本结果
 *
 * @property status         创建结果
 * @property name           笔记本名称
 * @property guid           笔记本guid
 * @property coverCode      所选封面类型
 */
data class CreateNoteBookResponse(val status: Boolean,
                                  val name: String,
                                  val guid: String,
                                  val coverCode: Int)
