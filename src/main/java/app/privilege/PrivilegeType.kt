/*
 * Pairs each privilege kind with an integer code in value; no constant uses 11.
 */
package app.privilege

/**
 * 权益商品例子
 */
enum class PrivilegeType(val value: Int) {
    UGCYXBJ(0), UGCPER(1), ASR(2), BALANCE(3), SCANNER_VIP(4), MATERIAL_VIP(5), FONT(
        6
    ),
    THIRD_IMAGE(7), AI_VIP(8), ACADEMY(9), VERSE_VIP(10), YX_VIP(12), TIME_VIP(13), CHART_NOTE_VIP(
        14
    ),
    MEMO_VIP(15), COLLECTOR_VIP(16), MULTI_VIP(17);

}
