package vo

/**
 * Where a note review card stood against the page shown when it was made: before it, the shown one,
 * or after it. status is the form passed in the fragment arguments ("extra_card_status").
 */
enum class CardStatus(val status: Int) {
    PREV(0),
    CURRENT(1),
    NEXT(2)
}
