package event

/** Posted on the event bus when the user leaves the redeem-Pro screen with back. */
class RedeemProBackPressedEvent
