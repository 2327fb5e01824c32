/*
 * Declares a single hook, initStatic, through which implementers set up static state.
 */
package app.canvas

/**
 * 静态初始化器，用于初始化某些静态变量
 */
interface StaticInitializer {
    fun initStatic()
}
