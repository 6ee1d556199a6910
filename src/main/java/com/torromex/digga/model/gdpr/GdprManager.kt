/*
 * Runs a consent check at most once per configured interval and delegates it to the first module
 * in the list. The shared state holds the time of the last successful check. Every path ends in
 * onCompleted, called either directly or from the module's callback.
 */
package com.torromex.digga.model.gdpr

import com.badlogic.gdx.utils.TimeUtils
import com.torromex.digga.model.core.configuration.GdprConfiguration

class GdprManager {

    constructor(configuration: GdprConfiguration, state: GdprManagerState?, modules: List<GdprModule>) {
        this.configuration = configuration
        this.modules = modules

        this.state = state;
        if (this.state == null) {
            this.state = GdprManagerState()
        }
        // A missing or unset timestamp starts the interval now, so the first check waits a full
        // interval.
        if (this.state!!.lastGdprTimestamp <= 0) {
            this.state!!.lastGdprTimestamp = getCurrentTime()
        }
    }

    var configuration: GdprConfiguration
    var state: GdprManagerState?
    private val modules: List<GdprModule>

    fun checkGdpr(onCompleted:() -> Unit) {
        val currentTime = getCurrentTime()

        // Times are whole seconds. With a stored time of 1000 and an interval of 600, a call at
        // 1600 still skips the check, while 1601 runs the module.
        if (currentTime - state!!.lastGdprTimestamp <= configuration.gdprInterval) {
            onCompleted()
        } else {
            val module = modules.firstOrNull() ?: return onCompleted()

            module.checkGdpr { success ->
                if (success) {
                    state!!.lastGdprTimestamp = getCurrentTime()
                }
                onCompleted()
            }
        }
    }

    private fun getCurrentTime(): Long {
        return TimeUtils.millis() / 1000
    }
}
