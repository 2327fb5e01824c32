package event

/** Posted on the event bus each time a 7-day Pro redeem attempt has finished, whatever its result. */
class RedeemEvent
