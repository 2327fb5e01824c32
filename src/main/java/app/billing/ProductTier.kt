package app.billing

/**
 * 产品档位
 *
 * @param value 档位
 * @param price 价格
 */
enum class ProductTier(val value: Int, val price: Int) {
    /**
     * value runs 1 to 6 without gaps, and several tiers share a price of 98.
     */
    VERSE_SVIP(1, 298),
    VERSE_PRO(2, 218),
    EVERTIME_PRE(3, 98),
    EVERMIND_PRE(4, 98),
    LIGHT_NOTE_PRE(5, 98),

    KOLLECTOR_PRE(6,98);
}
