/*
 * Contract for a consent check that reports success through a callback.
 */
package com.torromex.digga.model.gdpr

abstract class GdprModule {
    abstract fun checkGdpr(completionHandler:((success: Boolean) -> Unit))
}
