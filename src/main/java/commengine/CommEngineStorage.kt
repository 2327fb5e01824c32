package commengine

import com.evernote.engine.comm.CommEngine

/**
 * What the comm engine holds between requests: the messages waiting for a placement and the placements on screen.
 * An upgrade wipes it (AppUpgrader), so that no message of the old version is offered again.
 */
object CommEngineStorage {

    @JvmStatic
    fun clearAll() {
        CommEngine.getInstance().clearAll()
    }
}
