/*
 * Collects shared Android helpers in one singleton. It holds fixed arrays of attribute resource
 * ids grouped per custom view. Its methods build an Intent whose extras go to the putExtra
 * overload matching each value's runtime type, parse a comma-separated color string into a packed
 * int, expand a permission group name into individual permissions, and write a color as a hex
 * string with a caller-given alpha prefix. The methods read none of the arrays and share no state,
 * so they need no call order, and each builds a fresh result from its arguments alone.
 */
package com.evernote.task.util

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.obnevio.R
import org.jetbrains.anko.AnkoException
import java.io.Serializable

object AndroidUtils {
  /**
   * Each array fixes the position of every attribute id, so any caller reading values by index
   * depends on this order; inserting or reordering an id shifts the index of every later entry in
   * that array.
   */
  @JvmField val accountAttrs = intArrayOf(
          R.attr.account_avatar, R.attr.account_checked, R.attr.account_email, R.attr.account_is_business,
          R.attr.account_name) //首字母已经保证是升序
  @JvmField val percentSpaceAttrs = intArrayOf(R.attr.heightSpace, R.attr.widthPercent)
  @JvmField val gridColumnAttrs = intArrayOf(android.R.attr.columnWidth, R.attr.maxColumns)
  @JvmField val editableSizeAttrs = intArrayOf(R.attr.editable, R.attr.maxHeight, R.attr.maxWidth)
  /**
   * Empty array kept under its own name; it holds no ids, so any index lookup into it is out of
   * range.
   */
  @JvmField val emptyAttrsAfterEditable = mutableListOf<Int>().toIntArray()
  /**
   * The two framework attributes come first, ahead of the app attributes, so minWidth and
   * minHeight take positions 0 and 1 and cardBackgroundColor starts at 2.
   */
  @JvmField val cardViewAttrs = intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop)
  @JvmField val cardViewColorAttrs = intArrayOf(R.attr.cardView_endColor, R.attr.cardView_startColor, R.attr.cardView_topDelta, R.attr.cardView_use_config_color) //首字母已经保证是升序
  @JvmField val circleImageAttrs = intArrayOf(R.attr.civ_border_color, R.attr.civ_border_overlay, R.attr.civ_border_width, R.attr.civ_circle_background_color) //首字母已经保证是升序
  @JvmField val pageIndicatorAttrs = intArrayOf(android.R.attr.orientation, android.R.attr.background, R.attr.centered, R.attr.fillColor, R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor, R.attr.strokeWidth)
  @JvmField val circularProgressAttrs = intArrayOf(R.attr.crpb_progress, R.attr.crpb_strokeColor, R.attr.crpb_strokeWidth)
  @JvmField val dottedLineAttrs = intArrayOf(R.attr.dotted_line_orientation, R.attr.dotted_line_width, R.attr.line_color, R.attr.line_stroke_height) //首字母已经保证是升序
  /**
   * Like emptyAttrsAfterEditable, this and the next array hold no ids at all.
   */
  @JvmField val emptyAttrsAfterDottedLine = mutableListOf<Int>().toIntArray()
  @JvmField val emptyAttrsBeforePassword = mutableListOf<Int>().toIntArray()
  @JvmField val passwordAttrs = intArrayOf(R.attr.passwordHideShow, R.attr.passwordRevealTint) //首字母已经保证是升序
  @JvmField val itemTemplateAttrs = intArrayOf(R.attr.item_template, R.attr.items_count) //首字母已经保证是升序
  @JvmField val compoundDrawableAttrs = intArrayOf(R.attr.bottomDrawable, R.attr.maxWidth, R.attr.topDrawable) //首字母已经保证是升序
  @JvmField val rangeAttrs = intArrayOf(R.attr.max, R.attr.min, R.attr.titleRes) //首字母已经保证是升序
  @JvmField val textAppearanceAttrs = intArrayOf(android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorLink) //首字母已经保证是升序
  @JvmField val flexboxAttrs = intArrayOf(
          R.attr.alignContent, R.attr.alignItems, R.attr.dividerDrawable, R.attr.dividerDrawableHorizontal, R.attr.dividerDrawableVertical, R.attr.flexDirection, R.attr.flexWrap, R.attr.justifyContent, R.attr.maxLine, R.attr.showDivider, R.attr.showDividerHorizontal, R.attr.showDividerVertical) //首字母已经保证是升序
  @JvmField val flexChildAttrs = intArrayOf(
          R.attr.layout_alignSelf, R.attr.layout_flexBasisPercent, R.attr.layout_flexGrow, R.attr.layout_flexShrink, R.attr.layout_maxHeight, R.attr.layout_maxWidth, R.attr.layout_minHeight, R.attr.layout_minWidth, R.attr.layout_order, R.attr.layout_wrapBefore) //首字母已经保证是升序
  @JvmField val floatLabelAttrs = intArrayOf(R.attr.floatLabelSidePadding, R.attr.floatLabelTextAppearance) //首字母已经保证是升序
  /**
   * Framework gravity sits at index 0, which shifts every fl-prefixed attribute one position
   * later, so flChildSpacing is at 1.
   */
  @JvmField val flowLayoutAttrs = intArrayOf(
          android.R.attr.gravity, R.attr.flChildSpacing, R.attr.flChildSpacingForLastRow, R.attr.flFlow, R.attr.flMaxRows, R.attr.flMinChildSpacing, R.attr.flRowSpacing, R.attr.flRowVerticalGravity, R.attr.flRtl, R.attr.itemSpacing, R.attr.lineSpacing)
  @JvmField val viewPagerIndicatorAttrs = intArrayOf(R.attr.indicatorMarin, R.attr.selectedRes, R.attr.unselectedRes, R.attr.vpi_orientation, R.attr.vpi_rtl, R.attr.vpi_slide_mode, R.attr.vpi_slider_checked_color, R.attr.vpi_slider_normal_color, R.attr.vpi_slider_radius, R.attr.vpi_style) //首字母已经保证是升序
  @JvmField val gradientAttrs = intArrayOf(R.attr.angle, R.attr.endColor, R.attr.startColor) //首字母已经保证是升序
  @JvmField val contingencyAttrs = intArrayOf(R.attr.contingencyAction, R.attr.optionalChildId) //首字母已经保证是升序
  @JvmField val lockPasswordHintAttrs = intArrayOf(R.attr.lockPwdHint) //首字母已经保证是升序
  @JvmField val lockTitleAttrs = intArrayOf(R.attr.lockTitle, R.attr.lockTitleHideRightBtn, R.attr.lockTitleLeftIcon) //首字母已经保证是升序
  @JvmField val calendarViewAttrs = intArrayOf(
          R.attr.mcv_arrowColor, R.attr.mcv_dateTextAppearance, R.attr.mcv_firstDayOfWeek, R.attr.mcv_headerTextAppearance, R.attr.mcv_leftArrowMask, R.attr.mcv_monthLabels, R.attr.mcv_rightArrowMask, R.attr.mcv_selectionColor, R.attr.mcv_showOtherDates, R.attr.mcv_tileSize, R.attr.mcv_weekDayLabels, R.attr.mcv_weekDayTextAppearance) //首字母已经保证是升序
  /**
   * The two-digit number in each name equals the entry's position, from cv00 at index 0 to cv52 at
   * index 52, 53 ids in all; an id appended at the end keeps that pattern only if it is named
   * cv53.
   */
  @JvmField val emptyAttrsE = intArrayOf(
          R.attr.cv00_cellLineColor, R.attr.cv01_curWeekCellBackground, R.attr.cv02_dateTextColor, R.attr.cv03_dateTextSize, R.attr.cv04_todayIcon, R.attr.cv05_unused, R.attr.cv06_dotColor, R.attr.cv07_todayText, R.attr.cv08_maxYear, R.attr.cv09_eventBackgroundColor, R.attr.cv10_sysEventBackground, R.attr.cv11_sysEventTextColor, R.attr.cv12_eventTextColorAlt, R.attr.cv13_festivalTextSize, R.attr.cv14_festivalTextColor, R.attr.cv15_eventPadding, R.attr.cv16_firstDayOfWeek, R.attr.cv17_holidayBackground, R.attr.cv18_dotPadding, R.attr.cv19_lunarPadding, R.attr.cv20_holidayTextColor, R.attr.cv21_cellHeight, R.attr.cv22_eventCellBackground, R.attr.cv23_longPressStroke, R.attr.cv24_eventTextColor, R.attr.cv25_lunarDateTextColor, R.attr.cv26_showOtherMonthDates, R.attr.cv27_noteBackground, R.attr.cv28_noteDotColor, R.attr.cv29_noteTextColor, R.attr.cv30_noteTextSize, R.attr.cv31_otherMonthDateTextColor, R.attr.cv32_selectedDateCellBackground, R.attr.cv33_selectedDateTextColor, R.attr.cv34_viewMode, R.attr.cv35_minYear, R.attr.cv36_paddingTop, R.attr.cv37_taskBackground, R.attr.cv38_taskFinishBackground, R.attr.cv39_finishedIcon, R.attr.cv40_taskFinishTextColor, R.attr.cv41_taskTextColor, R.attr.cv42_lunarTextSize, R.attr.cv43_notFinishIcon, R.attr.cv44_timeLineColor, R.attr.cv45_todayTextColor, R.attr.cv46_weekBarBackground, R.attr.cv47_weekBarHeight, R.attr.cv48_weekdayTextSize, R.attr.cv49_weekdayTextColor, R.attr.cv50_weekendTextColor, R.attr.cv51_workdayBackground, R.attr.cv52_workdayTextColor) // the calendar views' attributes, in CalendarViewAttributes' index order
  @JvmField val progressStrokeAttrs = intArrayOf(R.attr.mps_background_color, R.attr.mps_foreground_color, R.attr.mps_strokeWidth) //首字母已经保证是升序
  @JvmField val numberPickerAttrs = intArrayOf(R.attr.mtpv_numbersBackgroundColor, R.attr.mtpv_numbersSelectorColor, R.attr.mtpv_numbersTextColor) //首字母已经保证是升序
  @JvmField val relativeLayoutHeightAttrs = intArrayOf(R.attr.maxRelativeLayoutHeight, R.attr.relativePadToBound) //首字母已经保证是升序
  @JvmField val frameLayoutAttrs = intArrayOf(R.attr.frameLandscapeOnly, R.attr.framePadToBound, R.attr.frameTabletOnly, R.attr.maxFrameLayoutWidth) //首字母已经保证是升序
  @JvmField val linearLayoutAttrs = intArrayOf(
          R.attr.linearLandscapeOnly, R.attr.linearPadToBound, R.attr.maxLinearLayoutEnforceHeightInTabletOnly, R.attr.maxLinearLayoutEnforceWidthInTabletOnly, R.attr.maxLinearLayoutHeight, R.attr.maxLinearLayoutWidth, R.attr.maxLinearLayoutWidthLandscape, R.attr.maxLinearLayoutWidthPortrait) //首字母已经保证是升序
  @JvmField val relativeLayoutWidthAttrs = intArrayOf(R.attr.maxRelativeLayoutWidth, R.attr.relativeLandscapeOnly, R.attr.relativePadToBound) //首字母已经保证是升序
  /**
   * maxHeight also appears in editableSizeAttrs and splitHintAttrs; each array is independent, so
   * the same id sits at index 1 here and in editableSizeAttrs but at index 0 in splitHintAttrs.
   */
  @JvmField val swipeableAttrs = intArrayOf(R.attr.enforceHeightInPortraitOnly, R.attr.maxHeight, R.attr.swipeable) //首字母已经保证是升序
  @JvmField val emptyAttrsAfterSwipeable = mutableListOf<Int>().toIntArray()
  @JvmField val captchaAttrs = intArrayOf(
          R.attr.captchaBorderColor, R.attr.captchaBorderRadius, R.attr.captchaBorderWidth, R.attr.captchaColor, R.attr.captchaLength, R.attr.captchaRadius, R.attr.captchaTextSize, R.attr.captchaViewPadding, R.attr.captchaViewSize, R.attr.captchaWidth) //首字母已经保证是升序
  @JvmField val hideUnshareAttrs = intArrayOf(R.attr.hideUnshare) //首字母已经保证是升序
  @JvmField val levelAttrs = intArrayOf(R.attr.boldOnSelect, R.attr.showCurrentLevel, R.attr.useColorTheme) //首字母已经保证是升序
  @JvmField val tapAnimationAttrs = intArrayOf(R.attr.animateOnTap, R.attr.endBackground, R.attr.ffbicon, R.attr.iconColor, R.attr.startBackground, R.attr.text, R.attr.textCenter, R.attr.textColor) //首字母已经保证是升序
  @JvmField val roundBadgeAttrs = intArrayOf(R.attr.icon_bg, R.attr.icon_size, R.attr.icon_text, R.attr.icon_text_color, R.attr.rbv_icon, R.attr.selector) //首字母已经保证是升序
  @JvmField val recipientAttrs = intArrayOf(R.attr.recipientFieldTheme, R.attr.showRecentGroupChats, R.attr.willProvideThreadList) //首字母已经保证是升序
  @JvmField val ringProgressAttrs = intArrayOf(R.attr.rpb_progress, R.attr.rpb_progressColor, R.attr.rpb_ringColor, R.attr.rpb_ringStrokeWidth) //首字母已经保证是升序
  @JvmField val ringViewAttrs = intArrayOf(R.attr.currentProgress, R.attr.ringColor, R.attr.ringMaxProgress, R.attr.ringProgressColor, R.attr.ringWidth) //首字母已经保证是升序
  @JvmField val frameAnimationAttrs = intArrayOf(R.attr.frameDuration, R.attr.framesCount, R.attr.pivotX, R.attr.pivotY) //首字母已经保证是升序
  @JvmField val cornerAttrs = intArrayOf(R.attr.cornerRadius) //首字母已经保证是升序
  @JvmField val borderImageAttrs = intArrayOf(android.R.attr.scaleType, R.attr.border_color, R.attr.border_width, R.attr.corner_radius, R.attr.mutate_background, R.attr.oval)
  @JvmField val circleSectorAttrs = intArrayOf(R.attr.circleColor, R.attr.circleWidth, R.attr.maxProgress, R.attr.progress, R.attr.sectorColor, R.attr.sectorRadius, R.attr.startPosition) //首字母已经保证是升序
  @JvmField val speedAttrs = intArrayOf(R.attr.speed, R.attr.targetHeight) //首字母已经保证是升序
  @JvmField val spinnerBarAttrs = intArrayOf(
      R.attr.spbStyle,
      R.attr.spb_background,
      R.attr.spb_color,
      R.attr.spb_colors,
      R.attr.spb_generate_background_with_colors,
      R.attr.spb_interpolator,
      R.attr.spb_mirror_mode,
      R.attr.spb_progressiveStart_activated, R.attr.spb_progressiveStart_speed, R.attr.spb_progressiveStop_speed, R.attr.spb_reversed, R.attr.spb_sections_count, R.attr.spb_speed, R.attr.spb_stroke_separator_length, R.attr.spb_stroke_width) //首字母已经保证是升序
  @JvmField val splitHintAttrs = intArrayOf(R.attr.maxHeight, R.attr.maxWidth, R.attr.splitHintFontEnd, R.attr.splitHintFontStart) //首字母已经保证是升序
  @JvmField val roundedCornerAttrs = intArrayOf(R.attr.adjustHeight, R.attr.cornerRadius, R.attr.rawSvgResId, R.attr.roundBottomCorners, R.attr.roundTopCorners) //首字母已经保证是升序
  @JvmField val swipeMenuAttrs = intArrayOf(R.attr.left_swipe_enable, R.attr.right_swipe_enable, R.attr.swipe_enable, R.attr.swipe_menu_type) //首字母已经保证是升序
  @JvmField val dragAttrs = intArrayOf(R.attr.dragFromEdge) //首字母已经保证是升序
  @JvmField val statusAttrs = intArrayOf(R.attr.defaultStatus, R.attr.offStatusRes, R.attr.onStatusRes) //首字母已经保证是升序
  @JvmField val removeMarginAttrs = intArrayOf(R.attr.removeFarLeftMargin) //首字母已经保证是升序
  @JvmField val maxRowAttrs = intArrayOf(R.attr.maxRowCount) //首字母已经保证是升序
  @JvmField val weightAttrs = intArrayOf(
          R.attr.landHeightWeightMax, R.attr.landHeightWeightMin, R.attr.landWidthWeightMax, R.attr.landWidthWeightMin, R.attr.portHeightWeightMax, R.attr.portHeightWeightMin, R.attr.portWidthWeightMax, R.attr.portWidthWeightMin) //首字母已经保证是升序
  @JvmField val gridSpacingAttrs = intArrayOf(R.attr.alignRowBottom, R.attr.horizontalSpacing, R.attr.verticalSpacing) //首字母已经保证是升序
  @JvmField val cropAttrs = intArrayOf(R.attr.cropBgColor, R.attr.cropBorderColor, R.attr.cropDoubleClickScale, R.attr.cropMaskColor, R.attr.cropMaskRadius, R.attr.cropMaxScale) //首字母已经保证是升序



  /**
   * Builds an explicit Intent for clazz and copies each pair into it as an extra. Pairs are read
   * in order, so when two pairs share a key the later value replaces the earlier one in the
   * Intent's extras. With no pairs the Intent carries no extras. If a value has a type no branch
   * accepts, AnkoException is thrown naming the key and the value's class, and the partly filled
   * Intent is never returned.
   */
  @JvmStatic
  fun newIntentWithExtras(
          context: Context, clazz: Class<*>, vararg extras: Pair<String, Any?>): Intent {
    val intent = Intent(context, clazz)
    if (!extras.isEmpty()) {
      run {
        var i = 0
        while (i < extras.size) {
          // Destructures the pair into key and value; the when below takes the first branch whose
          // type test matches, so branch order decides which putExtra overload gets a value that
          // passes several tests.
          val (first, second) = extras[i]
          when {
            // A bare null would fit several putExtra overloads, so the cast to Serializable?
            // selects one and stores the key with a null value.
            second == null -> intent.putExtra(first, null as Serializable?)
            // The smart cast from the is test makes Kotlin call the primitive overload, and
            // because this branch precedes the Serializable test an Int arrives as an int extra
            // rather than as a boxed object.
            second is Int -> intent.putExtra(first, second)
            second is Long -> intent.putExtra(first, second)
            second is CharSequence -> intent.putExtra(first, second)
            second is String -> intent.putExtra(first, second)
            second is Float -> intent.putExtra(first, second)
            second is Double -> intent.putExtra(first, second)
            second is Char -> intent.putExtra(first, second)
            second is Short -> intent.putExtra(first, second)
            second is Boolean -> intent.putExtra(first, second)
            second is Serializable -> intent.putExtra(first, second)
            second is Bundle -> intent.putExtra(first, second)
            second is Parcelable -> intent.putExtra(first, second)
            second is Array<*> -> when {
              second.isArrayOf<CharSequence>() -> intent.putExtra(first, second as Serializable)
              second.isArrayOf<String>() -> intent.putExtra(first, second as Serializable)
              second.isArrayOf<Parcelable>() -> intent.putExtra(first, second as Serializable)
              else -> throw AnkoException("Intent extra $first has wrong type ${second.javaClass.name}")
            }
            second is IntArray -> intent.putExtra(first, second)
            second is LongArray -> intent.putExtra(first, second)
            second is FloatArray -> intent.putExtra(first, second)
            second is DoubleArray -> intent.putExtra(first, second)
            second is CharArray -> intent.putExtra(first, second)
            second is ShortArray -> intent.putExtra(first, second)
            second is BooleanArray -> intent.putExtra(first, second)
            else -> throw AnkoException("Intent extra $first has wrong type ${second.javaClass.name}")
          }
          // Advances to the next pair; there is no early exit, so every pair is handled unless a
          // throw ends the loop.
          ++i
        }
      }
    }
    return intent
  }

  /**
   * Parses a string whose first four characters and last character are wrapper text, with three or
   * four comma-separated integers between them. For example, "rgb(12, 34, 56)" is cut to "12, 34,
   * 56", spaces are removed to give "12,34,56", and the three parts yield Color.rgb(12, 34, 56).
   * With four parts the first is alpha and the rest are red, green and blue.
   */
  @JvmStatic
  fun parseColor(s: String): Int {
    // -1 is the result for any input that does not split into three or four parts; as a packed
    // color it equals opaque white (0xFFFFFFFF), so callers cannot tell that fallback from a
    // parsed white.
    var color: Int = -1
    // Only the cut is guarded: a string shorter than five characters makes subSequence throw, that
    // failure becomes an empty string, and an empty string splits to one part, so the method
    // returns -1.
    val khaki = runCatching {
      s.subSequence(4, s.length-1)
    }.getOrNull()?:""
    // Only space characters are removed; tabs or other whitespace stay in the parts and make toInt
    // below throw.
    val origin: CharSequence = if (khaki.contains(" ")) Regex(" ").replace(khaki, "") else khaki

    // Every part is converted with toInt outside the runCatching, so a non-numeric part such as
    // "12a" throws NumberFormatException to the caller instead of giving -1.
    val split = origin.split(",")
    when{
      split.size == 4 -> {
        val alpha = split[0].toInt()
        val r = split[1].toInt()
        val g = split[2].toInt()
        val b:Int = split[3].toInt()
        color = Color.argb(alpha, r, g, b)
      }
      // Three parts produce a fully opaque color, since Color.rgb fixes alpha at 255.
      split.size == 3 -> {
        val r = split[0].toInt()
        val g = split[1].toInt()
        val b = split[2].toInt()
        color = Color.rgb(r, g, b)
      }
    }
    return color
  }


  /**
   * Expands a group key into the individual permissions it covers, returning a new mutable list on
   * each call, in insertion order. Besides permission_group names it accepts two plain permission
   * names, ACCESS_FINE_LOCATION and BLUETOOTH_SCAN, as keys. Any other string gives an empty list.
   */
  @JvmStatic
  fun permissionsForGroup(permissionGroup: String): List<String> {
    val result = mutableListOf<String>()
    when (permissionGroup) {
      // Asking for ACCESS_FINE_LOCATION itself yields only that one permission, while the LOCATION
      // group below yields coarse then fine.
      android.Manifest.permission.ACCESS_FINE_LOCATION -> result.add(
              android.Manifest.permission.ACCESS_FINE_LOCATION
      )
      android.Manifest.permission_group.CONTACTS -> {
        result.add(android.Manifest.permission.READ_CONTACTS)
        result.add(android.Manifest.permission.WRITE_CONTACTS)
        result.add(android.Manifest.permission.GET_ACCOUNTS)
      }
      android.Manifest.permission_group.PHONE -> {
        result.add(android.Manifest.permission.READ_PHONE_NUMBERS)
        result.add(android.Manifest.permission.CALL_PHONE)
        result.add(android.Manifest.permission.ADD_VOICEMAIL)
        result.add(android.Manifest.permission.USE_SIP)
        result.add(android.Manifest.permission.ANSWER_PHONE_CALLS)
        result.add(android.Manifest.permission.ACCEPT_HANDOVER)
      }
      android.Manifest.permission_group.CALENDAR -> {
        result.add(android.Manifest.permission.READ_CALENDAR)
        result.add(android.Manifest.permission.WRITE_CALENDAR)
      }
      android.Manifest.permission_group.CAMERA -> result.add(android.Manifest.permission.CAMERA)
      android.Manifest.permission_group.SENSORS -> {
        result.add(android.Manifest.permission.BODY_SENSORS)
        result.add(android.Manifest.permission.USE_FINGERPRINT)
        result.add(android.Manifest.permission.USE_BIOMETRIC)
      }
      android.Manifest.permission_group.LOCATION -> {
        result.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        result.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
      }
      android.Manifest.permission_group.STORAGE -> {
        result.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        result.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
      }
      android.Manifest.permission_group.MICROPHONE -> {
        result.add(android.Manifest.permission.RECORD_AUDIO)
      }
      android.Manifest.permission_group.SMS -> {
        result.add(android.Manifest.permission.SEND_SMS)
        result.add(android.Manifest.permission.RECEIVE_SMS)
        result.add(android.Manifest.permission.READ_SMS)
        result.add(android.Manifest.permission.RECEIVE_WAP_PUSH)
        result.add(android.Manifest.permission.RECEIVE_MMS)
      }
      // On SDK levels below S this key matches but the if adds nothing, so the result is empty;
      // from S onward it returns BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
      android.Manifest.permission.BLUETOOTH_SCAN -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        result.add(android.Manifest.permission.BLUETOOTH_SCAN)
        result.add(android.Manifest.permission.BLUETOOTH_CONNECT)
      }
    }
    return result
  }


  /**
   * Writes color as "#" followed by alpha and then two hex digits each for red, green and blue.
   * The color's own alpha byte is discarded and the alpha argument is inserted verbatim without
   * checks, so its length and case are up to the caller. Example: color 0xFF0A80FF with alpha "80"
   * gives red "a" padded to "0a", green "80" and blue "ff", producing "#800a80ff".
   */
  @JvmStatic
  fun toHexColorString(color: Int, alpha: String): String {
    val sb = StringBuffer()
    // Integer.toHexString gives lowercase digits without leading zeros, so a channel below 16
    // comes back as one digit and is padded with "0" below.
    var r = Integer.toHexString(Color.red(color))
    var g = Integer.toHexString(Color.green(color))
    var b = Integer.toHexString(Color.blue(color))
    r = if (r.length == 1) "0$r" else r
    g = if (g.length == 1) "0$g" else g
    b = if (b.length == 1) "0$b" else b
    return sb.append("#").append(alpha).append(r).append(g).append(b).toString()
  }

}
