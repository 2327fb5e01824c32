/*
 * Frame layout that lets its first child be dragged sideways past a horizontal scroll edge with
 * resistance, then slides it back on release. On down, dispatchTouchEvent records the child's
 * bounds. During moves it shifts the child with layout(), but only when the child can't scroll
 * further in the drag direction. On up or cancel it restores the bounds under a translate
 * animation. Every event still goes through normal dispatch.
 */
package com.obnevio.home.view.headericon

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

class BounceBackView : FrameLayout {
    /**
     * Assigned in onFinishInflate, which throws when there is no child; only this first child is
     * moved.
     */
    private lateinit var childView: View

    private var lastX = 0
    private var downX = 0
    private var currentX = 0

    private var translationX = 0F //保存childView的移动距离
    private val originalRect = Rect() //保存childView原始的位置，在手指释放时，使用动画回弹回它原始的位置
    private var deltaX = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 对事件进行拦截，主要是上下或者左右滑动时,子view的操作优先级会大于父view的时候
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x.toInt()
                downX = lastX
                originalRect.set(childView.left, childView.top, childView.right, childView.bottom)  //保存childView的原始位置
                translationX = 0F //初始化childView的移动距离为0
                // Asks ancestors not to intercept this gesture, so the later move events keep
                // arriving here.
                requestDisallowInterceptTouchEvent(true) //表示父布局不要拦截事件，使事件传递给childView
            }
            MotionEvent.ACTION_MOVE -> {
                currentX = ev.x.toInt() //当前手指移动的位置

                deltaX = currentX - lastX //手指本次移动的距离，用这个距离对childView进行位移
                lastX = currentX

                // The drag is damped when the finger is right of the down point while the child is
                // at its left edge, or left of it while the child is at its right edge.
                if (!childView.canScrollHorizontally(-1) && currentX - downX > 0
                    || !childView.canScrollHorizontally(1) && currentX - downX < 0
                ) { //如果现在手指滑动到childView应该我们自己进行位移
                    var distance = (currentX - downX).toFloat() //手指移动的距离，这个距离用来进行阻尼的衰减计算
                    if (distance < 0) { //向左滑动
                        distance *= -1F
                    }

                    val measuredWidth = measuredWidth.toFloat()

                    var radio = 0.5F //左右滑动的衰减系数，基本上不应该是这个值，所以给个默认值，主要是防止分母为0的情况
                    if (measuredWidth != 0F) {
                        radio = if (distance > measuredWidth) 0F else (measuredWidth - distance) / measuredWidth
                    }

                    if (currentX - downX < 0) { //如果向左滑，这个衰减要反过来
                        radio = 1 - radio
                    }

                    //值越小，滑动起来越粘滞
                    val ratio = 0.25F
                    // Example with width 1000: 200px right of the down point gives radio 0.8 and a
                    // factor of 0.45, so a 10px move shifts the child 4.5px. 200px left gives
                    // 1-0.8=0.2 and a factor of 0.3. The factor always stays between 0.25 and 0.5.
                    radio = radio * ratio + ratio

                    // The running offset is applied to the bounds saved on down, which is why each
                    // down resets it to 0.
                    translationX += radio * deltaX
                    //左右的移动使用layout的方式进行处理
                    childView.layout(
                        (originalRect.left + translationX).toInt(),
                        originalRect.top,
                        (originalRect.right + translationX).toInt(),
                        originalRect.bottom
                    )
                    return super.dispatchTouchEvent(ev)
                } else { //其他情况，走事件本身的分发机制
                    return super.dispatchTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!originalRect.isEmpty) { //这里判断是否记录过原始位置，如果为空则不需要执行动画
                    // The animation starts at the child's current offset and ends at 0, while
                    // layout() puts the real bounds back at once, so the child is drawn sliding
                    // home over 600ms.
                    val translateAnimation1 = TranslateAnimation((childView.left - originalRect.left).toFloat(), 0F, 0F, 0F)
                    translateAnimation1.duration = 600
                    translateAnimation1.fillAfter = true
                    translateAnimation1.interpolator = EaseOutQuintInterpolator()
                    childView.animation = translateAnimation1
                    childView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom)
                }
                downX = 0 //这里需要把这些参数都恢复到初始的状态，不然会影响下次的使用
                currentX = 0
                originalRect.setEmpty()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (childCount <= 0) {
            throw IllegalArgumentException("BounceBackView should has a child!!")
        }

        childView = getChildAt(0)
    }


    //简单的有回弹效果的插值器
    inner class EaseOutQuintInterpolator : Interpolator {
        /**
         * Ease-out quintic curve 1-(1-x)^5, which stays within 0 to 1 for x in that range. For
         * example, x=0.5 gives 0.96875, so most of the return happens early.
         */
        override fun getInterpolation(x: Float): Float {
            val rest = 1 - x
            return 1 - rest * rest * rest * rest * rest
        }
    }
}
