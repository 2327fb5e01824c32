/*
 * Turns clipped HTML into ENML-ready markup by parsing it with Jsoup and walking the body in
 * post-order with an explicit stack, so each node's children are handled before the node itself.
 * Tags are renamed or kept, images that match a known draft resource become en-media, and
 * disallowed links and attributes are stripped. Nodes to drop are queued in pendingNodes during
 * the walk and detached only afterwards, so the tree does not change while it is being traversed.
 */
package com.obnevio.clipper

import android.util.Log
import com.evernote.android.edam.EdamEncoder
import com.evernote.android.edam.note.repair.NoteRepairUtils
import com.evernote.note.composer.draft.DraftResource
import java.util.ArrayDeque
import org.jsoup.Jsoup
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import logging3.Timber as b_2

/**
 * Html转换为Enml
 */
class HtmlToEnmlConverter(private val mImageSources: Map<String, DraftResource>) {

    fun convert(inputHtml: String, articleMode: Boolean): String {
        val jsoup = Jsoup.parse(inputHtml)
        // XML syntax writes void elements such as img in closed form, and turning prettyPrint off
        // keeps the input's whitespace.
        jsoup.outputSettings().prettyPrint(false).syntax(Document.OutputSettings.Syntax.xml)
        val body = jsoup.body()
        isArticleMode = articleMode
        if (b_2.isLoggable(Log.INFO, null)) {
            b_2.log(Log.INFO, null, null, " parse mode is article mode isArticleMode ?= $isArticleMode ")
        }

        // 这里通过堆栈操作来深度遍历DOM
        val nodeStack = ArrayDeque<NodeWrapper>()
        nodeStack.push(NodeWrapper(body))

        while (!nodeStack.isEmpty()) {
            val nodeWrapper = nodeStack.peek() ?: break
            // A leaf counts as expanded at once, so it is popped and processed on this same pass.
            if (nodeWrapper.node.childNodeSize() == 0) {
                nodeWrapper.isExpanded = true
            }
            // On the first visit the children are pushed and the parent stays on the stack, to be
            // processed only when it is back on top after all its children. Children are pushed in
            // order, so the last child is popped first.
            if (!nodeWrapper.isExpanded) {
                if (b_2.isLoggable(Log.INFO, null)) {
                    b_2.log(Log.INFO, null, null, "expand node : ${nodeWrapper.node.nodeName()}")
                }
                nodeWrapper.node.childNodes().forEach { nodeStack.push(NodeWrapper(it)) }
                nodeWrapper.isExpanded = true
                continue
            }

            val current = nodeStack.pop() ?: break
            val currentNode = current.node
            if (currentNode is Element) {
                // A skipped element is dropped whole: its children were already visited, but they
                // go with it when it is removed.
                if (SKIP_TAGS.any { it.equals(currentNode.tagName(), true) }) {
                    if (b_2.isLoggable(Log.INFO, null)) {
                        b_2.log(Log.INFO, null, null, "skip node: ${currentNode.tagName()}")
                    }
                    pendingNodes.add(currentNode)
                    continue
                }
                // 替换无效标签名称
                if (!NoteRepairUtils.isValidTag(currentNode.tagName())) {
                    if (SPAN_TAGS.any { it.equals(currentNode.tagName(), true) }) {
                        currentNode.tagName("span")
                    } else {
                        currentNode.tagName("div")
                    }
                }
                if (currentNode.tagName().equals("img", true)) {
                    var imgSrc: String = currentNode.attr("data-src")
                    // Lookup order is data-src, then each entry of VALID_TAGS in array order; the
                    // first non-empty value wins.
                    VALID_TAGS.forEach {
                        if (imgSrc.isEmpty()) {
                            imgSrc = currentNode.attr(it)
                        }
                    }
                    //没有任何合法地址的图片不应该被留下
                    if (imgSrc.isEmpty()) {
                        if (b_2.isLoggable(Log.INFO, null)) {
                            b_2.log(Log.INFO, null, null, "remove image")
                        }
                        pendingNodes.add(currentNode)
                    } else {
                        var draftResource = mImageSources[imgSrc]

                        if (draftResource == null && imgSrc.startsWith("//")) {
                            imgSrc = "https:$imgSrc"
                            draftResource = mImageSources[imgSrc]
                        }

                        if (draftResource == null && imgSrc.startsWith("://")) {
                            draftResource = mImageSources["http$imgSrc"]
                        }

                        // A matched image becomes en-media with the resource's MIME type
                        // (octet-stream when unknown) and hex hash, and src is removed. The
                        // attribute filter below then judges its other attributes under the
                        // en-media name. An unmatched image is dropped.
                        if (draftResource != null) {
                            currentNode.tagName("en-media")
                            val mime = draftResource.mMime ?: "application/octet-stream"
                            currentNode.attr("type", mime)
                            currentNode.attr("hash", draftResource.hashHex)
                            currentNode.removeAttr("src")
                        } else {
                            pendingNodes.add(currentNode)
                        }
                    }
                } else {
                    if (currentNode.tagName().equals("en-note", true)) {
                        // An en-note coming from the input is turned into a plain div.
                        currentNode.tagName("div")
                    } else if (currentNode.tagName().equals("a", true)) {
                        val sanitizeUrl = EdamEncoder.sanitizeUrl(currentNode.attr("href"))
                        // href is dropped only when it sanitizes to a non-null value that is
                        // neither a fragment like "#top" nor an allowed URL; a null result leaves
                        // href as it is.
                        if (sanitizeUrl != null
                            && !sanitizeUrl.startsWith("#")
                            && !NoteRepairUtils.isAllowedUrl(sanitizeUrl)
                        ) {
                            currentNode.removeAttr("href")
                        }
                    }
                }
                // Names are collected first and removed after the loop, so the attribute set does
                // not change while it is iterated. A name may be added twice, and removing it
                // again has no further effect.
                val needRemove = mutableListOf<String>()
                //处理节点属性
                for (attr in currentNode.attributes()) {
                    // class is always stripped, as is any attribute that NoteRepairUtils does not
                    // allow on this node name; attributes with blank values go too.
                    if (STRIPPED_ATTRS.any { it.equals(attr.key, true) }
                        || !NoteRepairUtils.isAllowedAttr(currentNode.nodeName(), attr.key)
                    ) {
                        needRemove.add(attr.key)
                    }
                    if (NoteRepairUtils.isBlankText(attr.value)) {
                        needRemove.add(attr.key)
                    }
                }

                needRemove.forEach {
                    currentNode.removeAttr(it)
                }
            } else if (currentNode is TextNode) {
                // Whitespace-only text and every comment are queued for removal; other node kinds
                // stay as they are.
                if (NoteRepairUtils.isBlankText(currentNode.text())) {
                    pendingNodes.add(currentNode)
                }
            } else if (currentNode is Comment) {
                pendingNodes.add(currentNode)
            }
        }

        // Removal happens only here, after the walk has finished.
        pendingNodes.forEach {
            it.remove()
        }
        //文章模式下把样式加上
        if (isArticleMode) {
            val style =
                "font-size: 18px;font-family:PingFangSC-Regular;letter-spacing: 1.2px;line-height:30px;text-align: justify;"
            // This replaces any style the body already had.
            body.attr("style", style)
        }

        // The queue is cleared so that a later convert call on the same instance starts empty;
        // isArticleMode is likewise set again on each call.
        pendingNodes.clear()
        if (b_2.isLoggable(Log.INFO, null)) {
            b_2.log(Log.INFO, null, null, " body tag name is ${body.tagName()}")
        }
        // The output includes the body tag itself, not just its contents.
        return body.outerHtml()
    }

    private var isArticleMode = false

    /**
     * The queue lives across calls and is emptied at the end of each convert.
     */
    private val pendingNodes: MutableList<Node> by lazy { mutableListOf<Node>() }

    companion object {
        /**
         * These image source attributes are checked after data-src, in this order, with src last.
         */
        private val VALID_TAGS = arrayOf("data-lazy-src", "data-lazyload", "data-bitmap", "data-original", "data-url", "src")
        /**
         * These tags become span instead of div when NoteRepairUtils rejects them.
         */
        private val SPAN_TAGS = arrayOf("object", "button", "input", "label", "select", "textarea")
        private val SKIP_TAGS = arrayOf("script", "noscript", "style", "meta", "title", "link")
        private val STRIPPED_ATTRS = arrayOf("class")
    }

    /**
     * isExpanded records that the node's children have already been pushed.
     */
    data class NodeWrapper(val node: Node, var isExpanded: Boolean = false)
}
