/*
 * Two layout modes, stored by integer value: 0 mind, 1 outline.
 */
package h.z.mindmap

//格式
enum class MindMapMode private constructor(val value: Int) {
    MIND(0), OUTLINE(1);

}
