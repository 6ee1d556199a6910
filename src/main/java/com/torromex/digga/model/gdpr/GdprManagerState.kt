/*
 * Stores the seconds timestamp of the last successful consent check for Jackson, ignoring unknown
 * JSON fields. Zero means unset.
 */
package com.torromex.digga.model.gdpr

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter

@JsonIgnoreProperties(ignoreUnknown = true)
class GdprManagerState {
    @JsonProperty()
    @set:JsonSetter("lastGdprTimestamp")
    var lastGdprTimestamp: Long = 0
}
